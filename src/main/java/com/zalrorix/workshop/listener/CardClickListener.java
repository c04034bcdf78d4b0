/*
 * Callback for a card click, passing its index, title, subtitle and image URL.
 */
package com.zalrorix.workshop.listener;

public interface CardClickListener {
    void onCardClick(int index, String title, String subTitle, String imageUrl);
}
