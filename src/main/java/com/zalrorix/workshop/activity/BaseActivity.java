/*
 * Base class for the app's activities. It runs a self-rescheduling task that sends the local
 * outgoing-message queue (images, job notes, safety inspections) to the web service, uploads
 * recent log files, and supplies shared UI helpers such as message dialogs, one progress dialog,
 * keyboard control and the toolbar. Each run of the queue task picks one message, marks it in
 * progress, stores a request param on the WebServiceManager singleton and posts a per-type
 * runnable on handler_webCalls. That runnable's callbacks delete the message on success or mark it
 * Failed or ForcedToSend_Failed on failure. In normal mode the task reposts itself from its
 * finally block. In send-all mode each send callback restarts it instead, so messages go one at a
 * time until none is picked.
 */
package com.zalrorix.workshop.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.config.ConfigManager;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.db.entityManagers.OutgoingMsgQueueManager;
import com.zalrorix.workshop.enums.OutgoingMsgQueueSendStatusTypes;
import com.zalrorix.workshop.listener.WebServiceCallListener;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.zalrorix.workshop.utils.ImageUtils;
import com.zalrorix.workshop.webService.WebServiceManager;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveJobImageParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveJobNotesParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveLogFilesParam;
import com.zalrorix.workshop.webService.WebServiceParams.ReceiveSafetyInspectionParam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class BaseActivity extends AppCompatActivity {

	public static boolean ApilevelExpired = false;
	public static boolean ApilevelExpiresIn2Months = false;
	public static Date ApilevelExpiryDate;

	public ConfigManager configManager = ConfigManager.getInstance();
	private Toolbar toolbar;
	public WebServiceManager webServiceManager = WebServiceManager.getInstance();
	public OutgoingMsgQueueManager outgoingMsgQueueManager = OutgoingMsgQueueManager.getInstance();
	/**
	 * Created with no Looper argument, so it posts to the thread that builds the activity. Each
	 * activity has its own, and it carries the per-type send runnables and the log upload.
	 */
	private final Handler handler_webCalls = new Handler();
	/**
	 * Static, so it is shared by every activity. setIsSendAllOMsgTaskRunning,
	 * stopSendOutgoingMessagesTask and reSetSendOutgoingMessagesTask use it without a null check,
	 * so it must be assigned before any of them is called.
	 */
	protected static Handler handler_sendOutgoingMessages;
	/**
	 * Static, so switching to send-all mode in one activity changes how the callbacks of every
	 * activity reschedule the queue task.
	 */
	protected static boolean isSendAllOMsgTaskRunning = false;
	private Integer title;
	private String titleStr;


	/**
	 * Static: only one progress dialog reference exists across all activities. Each
	 * showProgressDialog call replaces it, so hideProgressDialog dismisses only the latest one
	 * shown.
	 */
	private static Dialog progress_dialog = null;
	private static TextView progress_dialog_update_text = null;

	/**
	 * One pass of the outgoing-queue sender. It chooses one message, starts its send, and decides
	 * whether to reschedule itself or leave that to the send callbacks.
	 */
	Runnable runnable_sendOutgoingMessagesTask = new Runnable() {
		@Override
		public void run() {
			// send Outgoing messages
			try {
				PdaApp.logToLogFile("OMT:running...", false);
				OutgoingMsgQueueEntity _nextOutgoingMessage;
				//get all outgoing messages
				List<OutgoingMsgQueueEntity> _allOutgoingMessage = outgoingMsgQueueManager.getAllOutgoingMsgQueue();
				if (_allOutgoingMessage != null) {
					PdaApp.logToLogFile("total outgoing messages = " + String.valueOf(_allOutgoingMessage.size()), false);
				}

				_nextOutgoingMessage = new OutgoingMsgQueueEntity();
				OutgoingMsgQueueEntity _currentOMsgInProgress = outgoingMsgQueueManager.getCurrentOutgoingMsgInProgress();

				// A message already marked in progress always wins over a new one, so an
				// interrupted send is resumed before anything else is picked. The mode flag is
				// also passed to getNextOutgoingMsgToSend, so the manager can select differently
				// in send-all mode.
				if (isSendAllOMsgTaskRunning) {
					PdaApp.logToLogFile("send all outgoing message running.", false);
					if (_currentOMsgInProgress != null) {
						_nextOutgoingMessage = _currentOMsgInProgress;
					} else {
						_nextOutgoingMessage = outgoingMsgQueueManager.getNextOutgoingMsgToSend(isSendAllOMsgTaskRunning);
					}
				} else {
					if (_currentOMsgInProgress == null) {
						_nextOutgoingMessage = outgoingMsgQueueManager.getNextOutgoingMsgToSend(isSendAllOMsgTaskRunning);
					}

					if (_currentOMsgInProgress != null) {
						_nextOutgoingMessage = _currentOMsgInProgress;
					}

				}

				// Image, Notes and Inspection start an asynchronous send whose callbacks handle
				// the result. Any other type is marked Sent and stored with no network call, and
				// in send-all mode the task is restarted quickly to pick the next message.
				if (_nextOutgoingMessage != null) {
					switch (_nextOutgoingMessage.getOutgoingMsgQueueTypes_enum()) {
						case Image:
							send_labourImage(_nextOutgoingMessage);
							break;
						case Notes:
							send_jobNotes(_nextOutgoingMessage);
							break;
						case Inspection:
							send_labourInspection(_nextOutgoingMessage);
							break;
						default:
							_nextOutgoingMessage.setOmqSendStatus(OutgoingMsgQueueSendStatusTypes.Sent.getOutgoingMsgQueueTypeId());
							outgoingMsgQueueManager.CreateOrUpdateOutgoingMsgQueue(_nextOutgoingMessage);
							if (isSendAllOMsgTaskRunning) {
								reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
							}
							break;
					}
				}

				// Nothing picked ends a send-all batch. The flag is cleared, every
				// ForcedToSend_Failed message is turned back into Failed, and the user sees a
				// count such as "Failed to send [3] outgoing messages". Because the flag is now
				// false, the finally block goes back to normal polling.
				if (_nextOutgoingMessage == null) {
					PdaApp.logToLogFile("No outgoing msg picked to send.", true);
					if (isSendAllOMsgTaskRunning) {
						isSendAllOMsgTaskRunning = false;
						List<OutgoingMsgQueueEntity> _allForceFailedMsgs = outgoingMsgQueueManager.getAllOutgoingMsgBySendStatus(OutgoingMsgQueueSendStatusTypes.ForcedToSend_Failed);
						// getAllOutgoingMsgBySendStatus returns null when no message failed.
						if (_allForceFailedMsgs != null && _allForceFailedMsgs.size() > 0) {
							outgoingMsgQueueManager.UpdateOutgoingMsgQueueSendStatus(_allForceFailedMsgs, OutgoingMsgQueueSendStatusTypes.Failed);
							displayUserMessage("Failed to send [" + _allForceFailedMsgs.size() + "] outgoing messages, try again", true);
						} else {
							displayUserMessage("Sent all outgoing messages", true);
						}
						hideProgressDialog();
					}
				}
			} finally {
				// Only normal mode reschedules here. removeCallbacks comes first so at most one
				// copy is pending. In send-all mode the next run comes from a send callback or
				// from the branch above.
				if (handler_sendOutgoingMessages != null) {
					if (!isSendAllOMsgTaskRunning) {
						handler_sendOutgoingMessages.removeCallbacks(runnable_sendOutgoingMessagesTask);
						handler_sendOutgoingMessages.postDelayed(runnable_sendOutgoingMessagesTask, PdaAppConstant.OUTGOING_MESSAGE_QUEUE_TASK_RUN_DELAY_NORMAL);
					}
				}
			}

		}

	};

	/**
	 * Shared timeout handler for web calls: it logs the URL and method and hides the progress
	 * dialog, whichever activity showed it.
	 */
	public void WebCallTimedOutOrFailedToConnectLog(String url,String methodName){
		PdaApp.logToLogFile( "Timed out or failed to connect to url:" + url+" | MethodName:"+methodName, false);
		hideProgressDialog();
	}

	/**
	 * Turning send-all on with nothing in progress cancels the pending queue run and this
	 * activity's pending per-type sends, then runs the queue task after the general delay. If a
	 * message is already in progress, its callback restarts the task, since the flag is already
	 * set. Turning it off returns to the normal polling delay.
	 */
	public void setIsSendAllOMsgTaskRunning(boolean val) {
		isSendAllOMsgTaskRunning = val;
		if (val) {
			OutgoingMsgQueueEntity _entity = outgoingMsgQueueManager.getCurrentOutgoingMsgInProgress();
			if (_entity == null) {
				handler_sendOutgoingMessages.removeCallbacks(runnable_sendOutgoingMessagesTask);
				handler_webCalls.removeCallbacks(runnable_receiveJobNotes);
				handler_webCalls.removeCallbacks(runnable_receiveJobImage);
				handler_webCalls.removeCallbacks(runnable_receiveInspection);
				handler_sendOutgoingMessages.postDelayed(runnable_sendOutgoingMessagesTask, PdaAppConstant.GENERAL_RUNNABLE_DELAY);
			}

		}
		if (!val) {
			reSetSendOutgoingMessagesTask(PdaAppConstant.OUTGOING_MESSAGE_QUEUE_TASK_RUN_DELAY_NORMAL);
		}
	}

	/**
	 * Runs one pass synchronously on the caller's thread. Its finally block then schedules the
	 * next pass unless send-all mode is on.
	 */
	protected void startSendOutgoingMessagesTask() {
		runnable_sendOutgoingMessagesTask.run();
	}


	protected void stopSendOutgoingMessagesTask() {
		handler_sendOutgoingMessages.removeCallbacks(runnable_sendOutgoingMessagesTask);
	}


	/**
	 * Removing before posting keeps a single pending run, whatever delay was queued earlier.
	 */
	protected void reSetSendOutgoingMessagesTask(int delay) {
		PdaApp.logToLogFile("re starting send outgoing message task", false);
		handler_sendOutgoingMessages.removeCallbacks(runnable_sendOutgoingMessagesTask);
		handler_sendOutgoingMessages.postDelayed(runnable_sendOutgoingMessagesTask, delay);
	}

	/**
	 * Uploads the param that SendErrorLogs stores in mReceiveLogFilesParam just before posting
	 * this runnable. When offline it shows a blocking message dialog instead of calling the
	 * service.
	 */
	private final Runnable webCallRunnable_receiveLogFiles = new Runnable() {
		@Override
		public void run() {

			if (!PdaApp.isOnline()) {
				displayUserMessage(R.string.no_network_available,false);
				hideProgressDialog();
				return;
			}

			webServiceManager.ReceiveLogFiles(new WebServiceCallListener() {
				@Override
				public void onServiceCallSuccess(boolean isResultEmptyOrNull) {

					hideProgressDialog();
					displayUserMessage("log file sent",true);
				}

				@Override
				public void onServiceCallFailure() {
					hideProgressDialog();
					displayUserMessage("failed to send log files",true);
				}

				@Override
				public void onServiceCallTimeOut(String url_ToConnect,String methodName) {
					WebCallTimedOutOrFailedToConnectLog(url_ToConnect,methodName);
				}
			});

		}
	};
	private String base64String;

	/**
	 * Sends the param built by send_labourInspection. A null param means nothing is waiting, and
	 * the run ends without touching the queue.
	 */
	private final Runnable runnable_receiveInspection = new Runnable() {
		@Override
		public void run() {
			if (webServiceManager.mReceiveSafetyInspectionParam == null) {
				PdaApp.logToLogFile("mReceiveSafetyInspectionParam is null - BaseActivity.java", false);
				return;
			}
			final OutgoingMsgQueueEntity _outgoingMsgQueueEntity = outgoingMsgQueueManager.getOutgoingMsgQueueById(webServiceManager.mReceiveSafetyInspectionParam.outgoingMsgQueueId);
			// Offline: the entry stays in the queue (it is updated, not deleted), and a send-all
			// batch is stopped. Stopping it also reschedules normal polling through
			// setIsSendAllOMsgTaskRunning(false).
			if (!PdaApp.isOnline()) {
				outgoingMsgQueueManager.UpdateOutgoingMsgQueueField(_outgoingMsgQueueEntity, false);
				if (isSendAllOMsgTaskRunning) {
					setIsSendAllOMsgTaskRunning(false);
					displayUserMessage(R.string.no_network_available,false);
				}
				hideProgressDialog();
				return;
			}
			// A timeout counts as a failure and then also logs and hides the progress dialog.
			webServiceManager.ReceiveSafetyInspection(new WebServiceCallListener() {
				@Override
				public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
					onReceiveSafetyInspectionSendSuccess(_outgoingMsgQueueEntity);
				}

				@Override
				public void onServiceCallFailure() {
					onReceiveSafetyInspectionSendFail(_outgoingMsgQueueEntity);
				}

				@Override
				public void onServiceCallTimeOut(String url_ToConnect,String methodName) {
					onReceiveSafetyInspectionSendFail(_outgoingMsgQueueEntity);
					WebCallTimedOutOrFailedToConnectLog(url_ToConnect,methodName);
				}
			});
		}
	};

	/**
	 * The entry's value is parsed as the inspection UUID. UUID.fromString throws
	 * IllegalArgumentException if it is not one. The local inspection row is deleted before the
	 * queue entry, and the param is cleared so a stray run of runnable_receiveInspection returns
	 * early.
	 */
	private void onReceiveSafetyInspectionSendSuccess(OutgoingMsgQueueEntity _outgoingMsgQueueEntity) {
		UUID _inspectionId = UUID.fromString(_outgoingMsgQueueEntity.getOmqValue());
		PdaApp.logToLogFile("Sent Inspection - LabourLineId = " + _outgoingMsgQueueEntity.getOmqLabourLineId() + " | InspectionId:"+_inspectionId.toString(), false);
		webServiceManager.mReceiveSafetyInspectionParam = null;
		InspectionManager.getInstance().DeleteInspection(_inspectionId);
		PdaApp.logToLogFile("Inspection deleted - InspectionId:"+_inspectionId.toString(), false);
		outgoingMsgQueueManager.DeleteOutgoingMsgQueue(_outgoingMsgQueueEntity);
		if (isSendAllOMsgTaskRunning) {
			reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
		}

	}

	/**
	 * In send-all mode the entry is marked ForcedToSend_Failed, not Failed. The batch-end branch
	 * of the queue task counts those, reports them, and turns them back into Failed. The task is
	 * then restarted so the batch moves to the next message.
	 */
	private void onReceiveSafetyInspectionSendFail(OutgoingMsgQueueEntity _outgoingMsgQueueEntity) {
		PdaApp.logToLogFile("Failed to send Inspection - LabourLineId = " + _outgoingMsgQueueEntity.getOmqLabourLineId(), false);
		webServiceManager.mReceiveSafetyInspectionParam = null;
		if (isSendAllOMsgTaskRunning) {
			outgoingMsgQueueManager.UpdateOutgoingMsgQueueFields(_outgoingMsgQueueEntity, false, true, OutgoingMsgQueueSendStatusTypes.ForcedToSend_Failed);
			reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
		} else {
			outgoingMsgQueueManager.UpdateOutgoingMsgQueueFields(_outgoingMsgQueueEntity, false, true, OutgoingMsgQueueSendStatusTypes.Failed);
		}
	}

	/**
	 * Same flow as the inspection sender, but for the param built by send_jobNotes.
	 */
	private final Runnable runnable_receiveJobNotes = new Runnable() {
		@Override
		public void run() {
			if (webServiceManager.mReceiveJobNotesParam == null) {
				PdaApp.logToLogFile("mReceiveJobNotesParam is null - BaseActivity.java", false);
				return;
			}
			final OutgoingMsgQueueEntity _outgoingMsgQueueEntity = outgoingMsgQueueManager.getOutgoingMsgQueueById(webServiceManager.mReceiveJobNotesParam.outgoingMsgQueueId);
			if (!PdaApp.isOnline()) {
				outgoingMsgQueueManager.UpdateOutgoingMsgQueueField(_outgoingMsgQueueEntity, false);
				if (isSendAllOMsgTaskRunning) {
					setIsSendAllOMsgTaskRunning(false);
					displayUserMessage(R.string.no_network_available,false);
				}
				hideProgressDialog();
				return;
			}
			webServiceManager.ReceiveJobNotes(new WebServiceCallListener() {
				@Override
				public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
					onReceiveJobNotesSendSuccess(_outgoingMsgQueueEntity);
				}

				@Override
				public void onServiceCallFailure() {
					onReceiveJobNotesSendFail(_outgoingMsgQueueEntity);
				}

				@Override
				public void onServiceCallTimeOut(String url_ToConnect,String methodName) {
					onReceiveJobNotesSendFail(_outgoingMsgQueueEntity);
					WebCallTimedOutOrFailedToConnectLog(url_ToConnect,methodName);
				}
			});
		}
	};

	/**
	 * On success the queue entry is removed; no other local record is touched for notes.
	 */
	private void onReceiveJobNotesSendSuccess(OutgoingMsgQueueEntity _outgoingMsgQueueEntity) {
		PdaApp.logToLogFile("Sent Job Note - JobId = " + _outgoingMsgQueueEntity.getOmqJobId(), false);
		webServiceManager.mReceiveJobNotesParam = null;
		outgoingMsgQueueManager.DeleteOutgoingMsgQueue(_outgoingMsgQueueEntity);
		if (isSendAllOMsgTaskRunning) {
			reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
		}
	}

	/**
	 * Same status rules as the inspection failure path: ForcedToSend_Failed during a send-all
	 * batch, Failed otherwise.
	 */
	private void onReceiveJobNotesSendFail(OutgoingMsgQueueEntity _outgoingMsgQueueEntity) {
		PdaApp.logToLogFile("Failed to send Job Note - JobId=" + _outgoingMsgQueueEntity.getOmqJobId(), false);
		webServiceManager.mReceiveJobNotesParam = null;
		if (isSendAllOMsgTaskRunning) {
			outgoingMsgQueueManager.UpdateOutgoingMsgQueueFields(_outgoingMsgQueueEntity, false, true, OutgoingMsgQueueSendStatusTypes.ForcedToSend_Failed);
			reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
		} else {
			outgoingMsgQueueManager.UpdateOutgoingMsgQueueFields(_outgoingMsgQueueEntity, false, true, OutgoingMsgQueueSendStatusTypes.Failed);
		}
	}

	/**
	 * Same flow as the other senders, for the param built by send_labourImage.
	 */
	private final Runnable runnable_receiveJobImage = new Runnable() {
		@Override
		public void run() {
			if (webServiceManager.mReceiveJobImageParam == null) {
				PdaApp.logToLogFile("mReceiveJobImageParam is null - BaseActivity.java", false);
				return;
			}
			final OutgoingMsgQueueEntity _outgoingMsgQueueEntity = outgoingMsgQueueManager.getOutgoingMsgQueueById(webServiceManager.mReceiveJobImageParam.outgoingMsgQueueId);
			if (!PdaApp.isOnline()) {
				outgoingMsgQueueManager.UpdateOutgoingMsgQueueField(_outgoingMsgQueueEntity, false);
				if (isSendAllOMsgTaskRunning) {
					setIsSendAllOMsgTaskRunning(false);
					displayUserMessage(R.string.no_network_available,false);
				}
				hideProgressDialog();
				return;
			}
			webServiceManager.ReceiveJobImage(new WebServiceCallListener() {
				@Override
				public void onServiceCallSuccess(boolean isResultEmptyOrNull) {
					onReceiveLabourImageSendSuccess(_outgoingMsgQueueEntity);
				}

				@Override
				public void onServiceCallFailure() {
					onReceiveLabourImageSendFail(_outgoingMsgQueueEntity);
				}

				@Override
				public void onServiceCallTimeOut(String url_ToConnect,String methodName) {
					onReceiveLabourImageSendFail(_outgoingMsgQueueEntity);
					WebCallTimedOutOrFailedToConnectLog(url_ToConnect,methodName);
				}
			});
		}
	};

	/**
	 * Reads labourLineId from the current image param, so that param must still be set when this
	 * callback runs. The labour line's image-sent count is bumped before the queue entry is
	 * deleted.
	 */
	private void onReceiveLabourImageSendSuccess(OutgoingMsgQueueEntity _outgoingMsgQueueEntity) {
		PdaApp.logToLogFile("Sent Image - labourLineId =" + String.valueOf(webServiceManager.mReceiveJobImageParam.labourLineId) + " ; imageFileName = " + webServiceManager.mReceiveJobImageParam.imageFileName, false);
		LabourDetailsManager.getInstance().updateImageSentCount(webServiceManager.mReceiveJobImageParam.labourLineId);
		outgoingMsgQueueManager.DeleteOutgoingMsgQueue(_outgoingMsgQueueEntity);
		if (isSendAllOMsgTaskRunning) {
			reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
		}

	}

	/**
	 * Marks the entry ForcedToSend_Failed during a send-all batch so it is counted at the batch's
	 * end, or Failed otherwise.
	 */
	private void onReceiveLabourImageSendFail(OutgoingMsgQueueEntity _outgoingMsgQueueEntity) {
		PdaApp.logToLogFile("Failed to Send Image - WjfId=" + String.valueOf(webServiceManager.mReceiveJobImageParam.labourLineId) + " ; imageFileName = " + webServiceManager.mReceiveJobImageParam.imageFileName, false);
		if (isSendAllOMsgTaskRunning) {
			reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
			outgoingMsgQueueManager.UpdateOutgoingMsgQueueFields(_outgoingMsgQueueEntity, false, true, OutgoingMsgQueueSendStatusTypes.ForcedToSend_Failed);
		} else {
			outgoingMsgQueueManager.UpdateOutgoingMsgQueueFields(_outgoingMsgQueueEntity, false, true, OutgoingMsgQueueSendStatusTypes.Failed);
		}

	}

	/**
	 * The entry's value is a file path. The entry is marked in progress and saved first, so a
	 * later queue pass resumes this same message instead of picking another.
	 */
	private void send_labourImage(OutgoingMsgQueueEntity _entity) {
		_entity.setOmqInProgress(true);
		outgoingMsgQueueManager.CreateOrUpdateOutgoingMsgQueue(_entity);
		File _imageFile = new File(_entity.getOmqValue());
		if (_imageFile.exists()) {
			byte[] imageData = ImageUtils.getByteArrayForFile(_imageFile);
			// The technician id is narrowed with shortValue, which keeps only the low 16 bits. For
			// example, an id of 40000 would be sent as -25536. The image bytes go in encoded as
			// text by BasicUtils.formatByteArray.
			webServiceManager.mReceiveJobImageParam = new ReceiveJobImageParam(_entity.getId(), configManager.getLastTechnicianLoggedInId(PdaApp.context).shortValue(), _entity.getOmqLabourLineId(), _imageFile.getName(), BasicUtils.formatByteArray(imageData));
			handler_webCalls.removeCallbacks(runnable_receiveJobImage);
			handler_webCalls.postDelayed(runnable_receiveJobImage, PdaAppConstant.GENERAL_RUNNABLE_DELAY);
		} else {
			PdaApp.logToLogFile(getString(R.string.file_not_found) + _entity.getOmqValue(), false);
			outgoingMsgQueueManager.DeleteOutgoingMsgQueue(_entity);
			if (isSendAllOMsgTaskRunning) {
				reSetSendOutgoingMessagesTask(PdaAppConstant.GENERAL_RUNNABLE_DELAY);
			}
		}
	}


	/**
	 * The entry's value must parse as a UUID, and its labour and job ids must be non-null, since
	 * intValue is called on them.
	 */
	private void send_labourInspection(OutgoingMsgQueueEntity _entity) {
		_entity.setOmqInProgress(true);
		outgoingMsgQueueManager.CreateOrUpdateOutgoingMsgQueue(_entity);
		webServiceManager.mReceiveSafetyInspectionParam = new ReceiveSafetyInspectionParam(_entity.getId(), configManager.getLastTechnicianLoggedInId(PdaApp.context).shortValue(), _entity.getOmqLabourId().intValue(), _entity.getOmqJobId().intValue(), UUID.fromString(_entity.getOmqValue()));
		handler_webCalls.removeCallbacks(runnable_receiveInspection);
		handler_webCalls.postDelayed(runnable_receiveInspection, PdaAppConstant.GENERAL_RUNNABLE_DELAY);
	}


	/**
	 * The entry's value is sent as the note text itself, along with the job and labour line ids.
	 */
	private void send_jobNotes(OutgoingMsgQueueEntity _entity) {
		_entity.setOmqInProgress(true);
		outgoingMsgQueueManager.CreateOrUpdateOutgoingMsgQueue(_entity);
		webServiceManager.mReceiveJobNotesParam = new ReceiveJobNotesParam(_entity.getId(), configManager.getLastTechnicianLoggedInId(PdaApp.context).shortValue(), _entity.getOmqJobId().intValue(), _entity.getOmqLabourLineId().intValue(), _entity.getOmqValue());
		handler_webCalls.removeCallbacks(runnable_receiveJobNotes);
		handler_webCalls.postDelayed(runnable_receiveJobNotes, PdaAppConstant.GENERAL_RUNNABLE_DELAY);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The shared progress dialog goes with the activity that showed it.
		if (progress_dialog != null && progress_dialog.getOwnerActivity() == this) {
			hideProgressDialog();
			progress_dialog = null;
		}
	}

	/**
	 * super is not called, so the subclass's onActionBarBackButtonClicked alone decides whether
	 * the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		onActionBarBackButtonClicked();
	}

	/**
	 * Called when action-bar back button clicked. Implement this instead of onBackPressed and put in your action to occur when back is pressed.
	 **/
	protected abstract void onActionBarBackButtonClicked();


	/**
	 * Shared handler for a failed connection: a blocking dialog and the progress dialog hidden.
	 */
	protected void unableToConnect() {
		displayUserMessage(R.string.no_network_available,false);
		hideProgressDialog();
	}


	/**
	 * Zips the app's log files changed in the last seven days, such as those modified since the
	 * same time a week ago, and queues them for upload. The zip is named from today's date plus
	 * "_logs.zip" in the storage root.
	 */
	public void SendErrorLogs() {
		// only get files modified in the last week and ending with '_log.txt'
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		final Date lastWeek = new Date(c.getTimeInMillis());
		File[] errorLogFiles = PdaAppConstant.STORAGE_ROOT_FILE.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				File fi = new File(dir, name);
				Date lastModified = new Date(fi.lastModified());
				return (name.toLowerCase().endsWith("_log.txt") && lastModified.after(lastWeek));
			}
		});

		File zipFile = new File(PdaAppConstant.STORAGE_ROOT_FILE, DisplayUtils.formatDateAsYYYYMMDD(new Date()) + "_logs.zip");
		// With no matching log files, nothing is zipped, sent or shown to the user.
		if (errorLogFiles.length > 0) {



			try {
				zipFile.createNewFile();

				{
					FileInputStream fis = null;

					byte[] buffer = new byte[2048];

					// A single 2048-byte buffer is reused for every file. Each file becomes one
					// zip entry named after the file alone.
					FileOutputStream fos = new FileOutputStream(zipFile);
					ZipOutputStream zos = new ZipOutputStream(fos);

					for (int i = 0; i < errorLogFiles.length; i++) {
						fis = new FileInputStream(errorLogFiles[i]);
						zos.putNextEntry(new ZipEntry(errorLogFiles[i].getName()));

						int length;

						// read returns -1 at end of file, so the > 0 test stops the copy loop
						// there.
						while ((length = fis.read(buffer)) > 0) {
							zos.write(buffer, 0, length);
						}

						zos.closeEntry();
						fis.close();
					}
					// Closing the zip stream also closes the file stream and writes the zip's
					// central directory, so the file is complete before it is read back.
					zos.close();

					if (zipFile.exists()) {

						// The whole zip is read into memory in one read call and encoded. This
						// local, not the field of the same name, is what goes into the upload
						// param.
						int size = (int) zipFile.length();
						byte[] bytes = new byte[size];
						BufferedInputStream buf = new BufferedInputStream(new FileInputStream(zipFile));
						buf.read(bytes, 0, bytes.length);
						buf.close();

						String base64String = BasicUtils.formatByteArray(bytes);

						showProgressDialog("Sending log files...");
						webServiceManager.mReceiveLogFilesParam = new ReceiveLogFilesParam(base64String);
						handler_webCalls.removeCallbacks(webCallRunnable_receiveLogFiles);
						// The upload runs after a delay on handler_webCalls, so the progress
						// dialog is shown before the web call starts.
						handler_webCalls.postDelayed(webCallRunnable_receiveLogFiles, PdaAppConstant.CALL_WEB_METHOD_DELAY);
					}
				}
			} catch (IOException e) {
				String _msg = "error sending log files";
				PdaApp.logToLogFile(_msg, false);
				displayUserMessage(_msg, true);
				hideProgressDialog();
			} finally {
				if (zipFile.exists()) {
					zipFile.delete();
				}
			}
		}
	}



	/**
	 * Resolves the string resource, then defers to the String overload.
	 */
	public void displayUserMessage(int messageId, boolean isToast) {
		String _toastMessage = getString(messageId);
		displayUserMessage(_toastMessage, isToast);
	}

	/**
	 * Does nothing once the activity is finishing, because showing a dialog on a finishing
	 * activity's window can fail. The non-toast form is a non-cancelable dialog, so only its OK
	 * button closes it.
	 */
	public void displayUserMessage(String message, boolean isToast) {
		if (!isFinishing()) {

			if(isToast){
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();

			}
			else{
				final Dialog displayMsgDialog;
				RelativeLayout displayMsgDialogView;
				displayMsgDialog = new Dialog(BaseActivity.this);

				displayMsgDialogView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_display_message, null);
				TextView text = (TextView) displayMsgDialogView.findViewById(R.id.display_msg_MsgTxt);
				text.setText(message);

				Button okBtn = (Button) displayMsgDialogView.findViewById(R.id.display_msg_ok_btn);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayMsgDialog.dismiss();
					}
				});
				displayMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				displayMsgDialog.setContentView(displayMsgDialogView);
				displayMsgDialog.setCancelable(false);
				displayMsgDialog.show();
			}

		}
	}



	protected void toggleSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * Hides the keyboard using the window token of the given view, or of a new view when none is
	 * passed.
	 */
	protected void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(new View(this).getApplicationWindowToken(), 0);
		}
	}

	/**
	 * The argument must be an EditText, or the cast throws ClassCastException. The 200 ms delay
	 * lets the view be attached and focused before the keyboard is requested.
	 */
	protected void showSoftKeyboard(View editText) {
		final EditText txt = (EditText) editText;
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(txt, 0);
			}
		}, 200);

	}

	/**
	 * Updates the text of whichever progress dialog was shown last, from any activity, since the
	 * reference is static; it does nothing if none was ever shown.
	 */
	public void updateProgressText(String updateText) {
		if (progress_dialog_update_text != null) {
			progress_dialog_update_text.setText(updateText);
		}
	}

	/**
	 * The dialog is cancelable, so the back key can dismiss it without hideProgressDialog being
	 * called.
	 */
	public void showProgressDialog(String updateText) {
		progress_dialog = new Dialog(BaseActivity.this);

		RelativeLayout p_dialogView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_indeterminate_progress_circular, null);
		progress_dialog_update_text = (TextView) p_dialogView.findViewById(R.id.dipc_progress_update_txt);
		progress_dialog_update_text.setText(updateText);
		progress_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		progress_dialog.setContentView(p_dialogView);
		progress_dialog.setCancelable(true);
		progress_dialog.show();
	}

	/**
	 * Locks the activity to its current orientation until UnLockScreenOrientation hands control
	 * back to the sensor.
	 */
	public void LockScreenOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void UnLockScreenOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Dismisses but keeps the static reference; only onDestroy of the owning activity clears it.
	 */
	public void hideProgressDialog() {
		if (progress_dialog != null) {
			progress_dialog.dismiss();
		}

	}

	/**
	 * Sets up the custom action bar with the given title
	 *
	 */
	public void setActionBarAndTittle(int id) {
		setActionBarAndTittle(getString(id));
	}
	/**
	 * Sets up the custom action bar with the given title
	 *
	 */
	public void setActionBarAndTittle(String title) {

		// Layouts without a view with the toolbar id are left without an action bar, and the
		// method returns silently.
		if (findViewById(R.id.toolbar) == null) {
			return;
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		this.getSupportActionBar().setTitle(title);
		// The title is set both as the action bar title and in the inflated custom title view,
		// which is what is displayed because custom display is enabled.
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.custom_action_bar_title, null);
		TextView titleTextView = (TextView) v.findViewById(R.id.custom_action_bar_title);
		titleTextView.setText(title);

		getSupportActionBar().setCustomView(v);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}



	/**
	 * The toolbar's home arrow goes to the same handler as the back key, and the result from super
	 * is still returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onActionBarBackButtonClicked();
		}
		return super.onOptionsItemSelected(item);
	}

}
