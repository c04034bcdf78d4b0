/*
 * Exercises utility code in Robolectric: input filters attached to an EditText, listing image
 * files in a folder, and shrinking and decoding JPEG files. The helper typed feeds keys one at a
 * time, so the filter sees single insertions as typing would produce them, and refused keys never
 * appear. A TemporaryFolder rule gives each test its own empty directory.
 */
package com.zalrorix.workshop.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String typed(InputFilter filter, String... keys) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{filter});
        for (String key : keys)
            field.getText().append(key);
        return field.getText().toString();
    }

    @Test
    public void minMaxFilterRefusesValuesOutsideTheRange() {
        // The filters are inner classes, so an InputFilters instance is needed to create one.
        // Typing 1, 0, 0 builds 1, 10 and 100, each inside 0 to 100.
        InputFilter brakeEfficiency = new InputFilters().new InputFilterMinMax(0, 100);
        assertEquals("100", typed(brakeEfficiency, "1", "0", "0"));
        // A lone minus sign is not a number, so it is refused and the field stays empty.
        assertEquals("not a number", "", typed(brakeEfficiency, "-"));
    }

    @Test
    public void digitFilterLimitsDigitsBeforeAndAfterThePoint() {
        // At most three digits before the point and two after. The 6 would be a third decimal, the
        // 4 after 123 a fourth whole digit, and the second point a repeat, so each is dropped.
        InputFilter depth = new InputFilters().new PercentInputFilter(3, 2);
        assertEquals("123.45", typed(depth, "1", "2", "3", ".", "4", "5", "6"));
        assertEquals("123", typed(depth, "1", "2", "3", "4"));
        assertEquals("1.5", typed(depth, "1", ".", ".", "5"));
    }

    @Test
    public void filePathsAreImagesSortedByNameWithoutTheMarker() throws Exception {
        File dir = folder.newFolder("9001_1");
        for (String name : new String[]{"9001_2.jpg", ".nomedia", "9001_1.jpg"})
            assertTrue(new File(dir, name).createNewFile());

        // Paths come back sorted by file name with the .nomedia marker left out; a folder that
        // does not exist gives an empty list.
        assertEquals(Arrays.asList(new File(dir, "9001_1.jpg").getPath(), new File(dir, "9001_2.jpg").getPath()),
                ImageUtils.getFilePaths(dir));
        assertEquals(0, ImageUtils.getFilePaths(new File(dir, "missing")).size());
    }

    @Test
    public void compressedImageStillDecodesAndIsSmaller() throws Exception {
        File photo = folder.newFile("9001_1.jpg");
        // A plain blue 2560 × 1920 frame saved at JPEG quality 100 is the input to shrink.
        Bitmap camera = Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888);
        camera.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            camera.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        long before = photo.length();

        ImageUtils.compressImageFile(photo);

        assertTrue(photo.length() < before);
        Bitmap decoded = ImageUtils.getBitmapFromFile(photo.getPath());
        assertNotNull(decoded);
        // 1280 is half of 2560, so compression halved the width.
        assertEquals(1280, decoded.getWidth());
        // Keeping the 4:3 shape, 1280 × 960 divided by 8 is 160 × 120. Dividing by 16 would give
        // 80 × 60, whose height is under the 80 asked, so 160 is expected.
        assertEquals("scaled by a power of two, not below the size asked", 160, ImageUtils.getBitmapFromFile(photo.getPath(), 80, 80).getWidth());
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), ImageUtils.getByteArrayForFile(photo));
    }
}
