/*
 * Runs a refund or reservation-change request for its owner, with an optional confirmation prompt
 * before it starts. The data comes from the fragment arguments and goes to startProcessingRefund.
 * If any attachments need encoding, a background task turns each one into Base64 text,
 * recompressing images when needed. executeProcessRefund then sends the request as a second task.
 * onTaskCompleted handles both task results, and the outcome goes to the owner's
 * onRefundProcessDone or opens a new booking screen. The fields set in onActivityCreated are
 * shared by every later callback, so those callbacks rely on it having run first.
 */
package com.bellenor.cd.app.fragment;

import static com.bellenor.cd.api.ipws.IpwsCommon$IpwsParam.TASK_EXECUTION_SETTINGS_IPWS;
import static com.bellenor.cd.api.utils.TimeAndDistanceUtils.MIN_VALUE_DATE_TIME_UTC;
import static com.bellenor.liban.utils.EqualsUtils.equalsCheckNull;
import static com.bellenor.liban.utils.FragmentUtils.getArgumentParcelable;
import static com.bellenor.liban.utils.FragmentUtils.setArgumentParcelable;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.bellenor.cd.api.ipws.IpwsCommon$IpwsParamSession;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResult;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsResultSession;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundData;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundDataWtReason;
import com.bellenor.cd.api.ipws.IpwsRefunds$IIpwsRefundSetup;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationRefund;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsChangeReservationResult;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsProcessChangeReservationParam;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsProcessRefundParam;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachment;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundAttachmentSettings;
import com.bellenor.cd.api.ipws.IpwsRefunds$IpwsRefundResult;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketRecord;
import com.bellenor.cd.api.ipws.IpwsTickets$IpwsTicketsHistory;
import com.bellenor.cd.app.activity.BpBasketActivity;
import com.bellenor.cd.app.activity.BpFjParamActivity;
import com.bellenor.cd.app.common.BpClasses$BpState2;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.fragment.BaseRetainFragment;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskCommon$TaskResult;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ErrCodeMsgError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.viewmodel.BaseViewModel;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BpRefundProcessFragment extends BaseRetainFragment implements PromptDialog.OnPromptDialogDone, TaskInterfaces$ITaskResultListener {
	public static final String FRAGMENT_TAG = BpRefundProcessFragment.class.getName();
	private static final String TAG = BpRefundProcessFragment.class.getSimpleName();

	private static final String DIALOG_MODAL_INFO = "DIALOG_MODAL_INFO";
	private static final String TASK_LOAD_ATTACHMENTS = "TASK_LOAD_ATTACHMENTS";
	private static final String TASK_PROCESS_REFUND = "TASK_PROCESS_REFUND";
		
	/**
	 * The parameter is stored as a parcelable argument, so it can be read back in
	 * onActivityCreated after the fragment is recreated.
	 */
	public static BpRefundProcessFragment newInstance(BpRefundProcessFragmentParam param) {
		return setArgumentParcelable(new BpRefundProcessFragment(), param);
	}
	
	// private
	private GlobalContext gct;

	private TaskHandler taskHandler;
	private BpRefundProcessFragmentParam fragmentParam;
	private SimpleDialogs simpleDialogs;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every callback below casts getOwner() to IBpRefundProcessFragmentOwner, so the owner's
		// type is checked here before any task can finish.
		checkOwnerClass(IBpRefundProcessFragmentOwner.class);

		gct = GlobalContext.get();
		BaseViewModel baseViewModel = BaseViewModel.loadFor(this);
		simpleDialogs = baseViewModel.getSimpleDialogs();
		taskHandler = baseViewModel.getTaskHandler();

		fragmentParam = getArgumentParcelable(this);

		// When modal info text exists, processing waits until the user answers the prompt;
		// onPromptDialogDone then starts it or reports a cancel.
		if (!TextUtils.isEmpty(fragmentParam.origRefundData.getSModalInfo())) {
			PromptDialog.show(getChildFragmentManager(), null, DIALOG_MODAL_INFO, DIALOG_MODAL_INFO, "", fragmentParam.origRefundData.getSModalInfo(), true, true, true, null);
		} else {
			startProcessingRefund();
		}		
	}
	
	@Override
	public void onPromptDialogDone(String tag, boolean cancelled, Bundle state) {
		// Only DIALOG_MODAL_INFO is ever shown by this fragment, so any other tag throws.
		if (tag.equals(DIALOG_MODAL_INFO)) {
			if (!cancelled) {
				startProcessingRefund();
			} else {				
				((IBpRefundProcessFragmentOwner)getOwner()).onRefundProcessDone(true, null, null, null);
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	@Override
	public void onTaskCompleted(String taskTag, TaskInterfaces$ITaskResult result, Bundle state) {
		// A successful attachment load goes straight into the refund task and leaves the progress
		// dialog open; that dialog is hidden only on failure or when the refund task ends.
		if (taskTag.equals(TASK_LOAD_ATTACHMENTS)) {
			if (result.isValidResult()) {
				executeProcessRefund(((LoadAttachmentsResult)result).refundData);
			} else {
				simpleDialogs.hideProgressDialog();
				((IBpRefundProcessFragmentOwner)getOwner()).onRefundProcessDone(true, null, null, result.getError().getDecoratedMsg(gct));
			}
		} else if (taskTag.equals(TASK_PROCESS_REFUND)) {
			simpleDialogs.hideProgressDialog();

			if (result.isValidResult()) {
				IpwsTickets$IpwsTicketRecord createdTicket = null;
				ArrayList<IpwsTickets$IpwsTicketRecord> aoCreated = null;
				// A reservation change does not touch the ticket database. It builds a new booking
				// state and opens the basket when an outbound journey exists, otherwise the search
				// screen with MIN_VALUE_DATE_TIME_UTC. It then falls through to report success
				// with no ticket.
				if (fragmentParam.origRefundData instanceof IpwsRefunds$IpwsChangeReservationRefund) {					
					BpClasses$BpState2 newBpState = BpClasses$BpState2.createForChangeRes(((IpwsRefunds$IpwsChangeReservationResult)((IpwsCommon$IpwsResult<?>)result).getValue()));
					
					if (newBpState.journeyThere != null) {
						startActivity(BpBasketActivity.createIntent(getActivity(), newBpState, null));							
					} else {
						startActivity(BpFjParamActivity.createIntent(getActivity(), newBpState, MIN_VALUE_DATE_TIME_UTC));
					}
				} else {
					@SuppressWarnings("unchecked")
					IpwsCommon$IpwsResultSession<IpwsRefunds$IpwsRefundResult> resultTranslated = (IpwsCommon$IpwsResultSession<IpwsRefunds$IpwsRefundResult>)result;
					IpwsTickets$IpwsTicketsHistory newTicketsHistory = resultTranslated.getValue().oTicketsHistory;

					// The returned ticket history is saved for the session's login email before
					// the created tickets are looked up in the database.
					gct.getTicketsDb().setTicketsHistory(newTicketsHistory, resultTranslated.loginEmail, true);
					
					// aoCreated stays null when the history lists no created tickets, so the owner
					// gets null rather than an empty list.
					if (!newTicketsHistory.aoCreated.isEmpty()) {
						aoCreated = new ArrayList<IpwsTickets$IpwsTicketRecord>(newTicketsHistory.aoCreated);
					}		
										
					if (newTicketsHistory.asRetCreated.size() > 0) {
						// Only the first returned transaction code is used, matched against
						// sTransCode with a null-aware comparison. If no stored ticket matches,
						// createdTicket stays null and success is still reported.
						final String createdTicketTransCode = newTicketsHistory.asRetCreated.get(0);
						for (IpwsTickets$IpwsTicketRecord t : gct.getTicketsDb().getTickets()) {
							if (equalsCheckNull(t.sTransCode, createdTicketTransCode)) {
								createdTicket = t;
								break;
							}
						}
						
						((IBpRefundProcessFragmentOwner)getOwner()).onRefundProcessDone(false, createdTicket, aoCreated, null);
						return;
					}
				}

				((IBpRefundProcessFragmentOwner)getOwner()).onRefundProcessDone(false, createdTicket, aoCreated, null);
			} else {	
				((IBpRefundProcessFragmentOwner)getOwner()).onRefundProcessDone(true, null, null, result.getError().getDecoratedMsg(gct));
			}
		} else {
			throw new Exceptions$NotImplementedException();
		}
	}
	
	private void startProcessingRefund() {
		// The dialog is not cancelable, and it stays up through both tasks.
		simpleDialogs.showProgressDialog(getString(R.string.loading), false);
	
		// The attachment task runs only for data that has a reason and at least one attachment.
		// Any other data, including change reservations, goes straight to executeProcessRefund.
		if ((fragmentParam.origRefundData instanceof IpwsRefunds$IIpwsRefundDataWtReason) && ((IpwsRefunds$IIpwsRefundDataWtReason)fragmentParam.origRefundData).getAoAttachment().size() > 0) {
			ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			
			LoadAttachmentsParam param = new LoadAttachmentsParam(
					fragmentParam.setup, 
					(IpwsRefunds$IIpwsRefundDataWtReason)fragmentParam.origRefundData, 
					fragmentParam.attachmentSettings, 
					am.getMemoryClass());
			taskHandler.executeTask(TASK_LOAD_ATTACHMENTS, param, null, false);
		} else {
			executeProcessRefund(fragmentParam.origRefundData);
		}
	}
	
	private void executeProcessRefund(IpwsRefunds$IIpwsRefundData refundData) {
		IpwsCommon$IpwsParamSession<?> param;
		
		// A change reservation needs its own request type; any other refund data, including data
		// rebuilt by the attachment task, uses IpwsProcessRefundParam.
		if (refundData instanceof IpwsRefunds$IpwsChangeReservationRefund) {
			param = new IpwsRefunds$IpwsProcessChangeReservationParam((IpwsRefunds$IpwsChangeReservationRefund)refundData);
		} else {
			param = new IpwsRefunds$IpwsProcessRefundParam(refundData);				
		}
		// The common database is flagged for a ticket history check before the refund task is
		// queued.
		gct.getCommonDb().setCheckTicketHistory(true);

		taskHandler.executeTask(TASK_PROCESS_REFUND, param, null, false);
	}
	
	/**
	 * Holds an immutable copy of what the attachment task needs, so the background work reads
	 * nothing from the fragment.
	 */
	private static class LoadAttachmentsParam extends TaskCommon$TaskParam<LoadAttachmentsResult> {
		private final IpwsRefunds$IIpwsRefundSetup setup;
		private final IpwsRefunds$IIpwsRefundDataWtReason origRefundData;
		private final IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings;
		private final int memoryClass;

		public LoadAttachmentsParam(IpwsRefunds$IIpwsRefundSetup setup, IpwsRefunds$IIpwsRefundDataWtReason origRefundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings, int memoryClass) {
			super();
			
			this.setup = setup;
			this.origRefundData = origRefundData;
			this.attachmentSettings = attachmentSettings;
			this.memoryClass = memoryClass;
		}

		@Override
		public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx) {
			return TASK_EXECUTION_SETTINGS_IPWS;
		}

		@Override
		public LoadAttachmentsResult createResultUncached(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task) {
			// One cache file is reused for every recompressed attachment. Each one is read into
			// Base64 before the next loop pass overwrites it, and the finally block deletes it on
			// every exit path.
			File compressedFile = new File(ctx.getAndroidContext().getCacheDir(), "attachment.jpg");
			try  {
				ImmutableList.Builder<IpwsRefunds$IpwsRefundAttachment> aoAttachmentNewBuilder = ImmutableList.builder();
				
				// A single 16 KB read buffer is shared by every attachment in this task.
				byte[] tmp = new byte[0x4000];
				for (IpwsRefunds$IpwsRefundAttachment a : origRefundData.getAoAttachment()) {					
					try {
						File sourceFile = new File(a.sName);
						File uploadedFile = null;
						// An attachment is recompressed when it is larger than iMaxFileSize, has
						// no dot in its name, or has an extension not in asAttachnmentTypes. The
						// extension is the text after the last dot, so "scan.PDF" checks "PDF"
						// against the list exactly as written.
						if (sourceFile.length() > attachmentSettings.iMaxFileSize || !sourceFile.getName().contains(".") 
								|| !attachmentSettings.asAttachnmentTypes.contains(sourceFile.getName().substring(sourceFile.getName().lastIndexOf(".") + 1))) {
							// A limit of zero or less turns recompression off, and the original
							// file is sent unchanged.
							if (attachmentSettings.iMaxFileSize > 0) {
								recompressFile(sourceFile.getPath(), compressedFile, attachmentSettings.iMaxFileSize, memoryClass);
								uploadedFile = compressedFile;
							} else {
								uploadedFile = sourceFile;
							}
						} else {
							uploadedFile = sourceFile;
						}
						
						String data = loadFileAsBase64(uploadedFile.getPath(), tmp);
						// The name sent is always the source file's name, even when the bytes come
						// from the recompressed JPEG.
						aoAttachmentNewBuilder.add(new IpwsRefunds$IpwsRefundAttachment(sourceFile.getName(), data));
					} catch (final IOException e) {
						// The first unreadable or unrecompressible attachment stops the whole task
						// with a user-facing error, and the remaining attachments are not
						// processed.
						return createErrorResult(ctx, task, new TaskErrors$ErrCodeMsgError(
								TaskErrors$TaskErrorDebugInfo.createErr(this, task, e, "Exception while loading attachment"), 
								ctx.getAndroidContext().getString(R.string.bp_refund_cant_load_attachment)));
					}
				}
				
				// The original data is cloned with the same reason, text and modal info, but with
				// the Base64 attachments in their original order.
				return new LoadAttachmentsResult(this, TaskErrors$BaseError.createOk(this, task), origRefundData.cloneWtReason(
						origRefundData.getIRefundReason(), origRefundData.getSReasonText(), aoAttachmentNewBuilder.build(), origRefundData.getSModalInfo()));
			} finally {
				if (compressedFile.exists()) {
					compressedFile.delete();
				}				
			}		
		}
		
		@Override
		public LoadAttachmentsResult createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task, TaskErrors$ITaskError err) {
			return new LoadAttachmentsResult(this, err, null);
		}

		/**
		 * The file is streamed through a Base64 encoder into memory, so the whole encoded file is
		 * held as one string.
		 */
		private static String loadFileAsBase64(String path, byte[] tmp) throws IOException {
			InputStream inStream = null;
			try {
				inStream = new FileInputStream(path);
				
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				Base64OutputStream base64Stream = new Base64OutputStream(outStream, Base64.DEFAULT);
				
				for (int readLength; (readLength = inStream.read(tmp)) != -1; ) {
					base64Stream.write(tmp, 0, readLength);
				}
	
				// Closing the encoder flushes its last partial group and padding into outStream,
				// so this has to happen before toString.
				base64Stream.close();
	
				return outStream.toString();
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						LogUtils.e(TAG, "Exception while closing file input stream", e);
					}
				}
			}
		}
		
		/**
		 * Assumes 4 bytes per decoded pixel. For example, 32 MB gives 1024*1024*32/4 = 8,388,608
		 * pixels.
		 */
		private static long getMaxPixelsFromMaxRam(int maxMegabytes) {
			final int bytesForBitmap = 4;
			return 1024L * 1024 * maxMegabytes / bytesForBitmap;
		}
		
		private static long recompressFile(String path, File dstFile, long desiredMaxSize, int memoryClass) throws IOException {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight; no pixels
			// are allocated.
			BitmapFactory.decodeFile(path, options);
			
			long maxPixels;
			// The memory class picks a pixel budget of about half of it, from 32 MB down to 8 MB.
			// For example, a memory class of 40 falls in the >= 32 tier and gets 16 MB, which is
			// 4,194,304 pixels.
			if (memoryClass >= 64) { // >= 64 MB
				maxPixels = getMaxPixelsFromMaxRam(32);
			} else if (memoryClass >= 48) { // >= 48 MB
				maxPixels = getMaxPixelsFromMaxRam(24);
			} else if (memoryClass >= 32) { // >= 32 MB
				maxPixels = getMaxPixelsFromMaxRam(16);
			} else if (memoryClass >= 24) { // >= 24 MB
				maxPixels = getMaxPixelsFromMaxRam(12);
			} else {
				maxPixels = getMaxPixelsFromMaxRam(8);
			}

			setupInSampleSize(options, maxPixels);

			options.inJustDecodeBounds = false;
			Bitmap image = BitmapFactory.decodeFile(path, options);
			// A file that cannot be decoded as an image, such as a non-image with a wrong
			// extension, becomes an IOException, and the caller reports it as an unloadable
			// attachment.
			if (image == null) {
				throw new IOException("Error decoding image");
			}

			// lower the JPEG quality by 3 % per pass until the file fits
			int step = 3;
			// Quality starts at 95 and goes 95, 92, 89, 86 and so on, each value truncated after
			// multiplying by 0.97. The last pass uses 41, because 41 becomes 39 and ends the loop,
			// so at most 23 encodings are tried.
			int currentJpegCompressionStep = 95; 
			while (currentJpegCompressionStep > 40) {
				OutputStream os = null;
				try {
					if (dstFile.exists()) {
						// The file is deleted before each pass, so length() measures only the
						// current encoding.
						dstFile.delete();
					}
					os = new FileOutputStream(dstFile);
					image.compress(CompressFormat.JPEG, currentJpegCompressionStep, os);
					long totalSize = dstFile.length();
					
					// An empty or missing output file counts as a failure, not as something that
					// fits.
					if (totalSize > 0 && dstFile.exists()) {
						// The first quality whose output fits within desiredMaxSize wins, and its
						// byte count is returned.
						if (totalSize <= desiredMaxSize) {
							return totalSize;
						} else {
							currentJpegCompressionStep = (int)(currentJpegCompressionStep * (100 - step) / 100f);
						}													
					} else {
						throw new IOException("Error recompressing image");
					}
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							LogUtils.e(TAG, "Exception while closing file output stream", e);
						}
					}	
				}
			}
			
			// If even quality 41 is too large, no file is accepted, and the attachment task fails
			// with its load error.
			throw new IOException("Couldn't recompress image to desired max size");
		}
		
		/**
		 * Halves both sides until the pixel count fits, doubling inSampleSize each time. For
		 * example, 4000x3000 is 12,000,000 pixels, which is above 8,388,608, so it becomes
		 * 2000x1500 = 3,000,000 with inSampleSize 2.
		 */
		private static void setupInSampleSize(BitmapFactory.Options opts, long desiredMaxPixels) {
			int height = opts.outHeight;
			int width = opts.outWidth;
			
			opts.inSampleSize = 1;
			while (width * height > desiredMaxPixels) {				
				width /= 2;
				height /= 2;
				opts.inSampleSize *= 2;
			}		
		}			
	}
		
	private static class LoadAttachmentsResult extends TaskCommon$TaskResult {
		/**
		 * Stays null when the task fails; onTaskCompleted reads it only after isValidResult
		 * succeeds.
		 */
		public final IpwsRefunds$IIpwsRefundData refundData;

		public LoadAttachmentsResult(LoadAttachmentsParam taskParam, TaskErrors$ITaskError error, IpwsRefunds$IIpwsRefundData refundData) {
			super(taskParam, error);

			this.refundData = refundData;
		}		
	}	
	
	public interface IBpRefundProcessFragmentOwner {
		/**
		 * cancelled is true both for a user cancel and for a failure; errorMsg is null on a cancel
		 * and set on a failure. On success, createdTicket and aoCreated may each be null.
		 */
		void onRefundProcessDone(boolean cancelled, IpwsTickets$IpwsTicketRecord createdTicket, ArrayList<IpwsTickets$IpwsTicketRecord> aoCreated, CharSequence errorMsg);
	}

	public static class BpRefundProcessFragmentParam extends ApiBase$ApiParcelable {		
		public final IpwsRefunds$IIpwsRefundSetup setup;
		public final IpwsRefunds$IIpwsRefundData origRefundData;
		public final IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings;

		public BpRefundProcessFragmentParam(IpwsRefunds$IIpwsRefundSetup setup, IpwsRefunds$IIpwsRefundData origRefundData, IpwsRefunds$IpwsRefundAttachmentSettings attachmentSettings) {
			super();

			this.setup = setup;
			this.origRefundData = origRefundData;
			this.attachmentSettings = attachmentSettings;
		}

		/**
		 * Fields must be read in the same order that save writes them: setup, refund data, then
		 * attachment settings.
		 */
		public BpRefundProcessFragmentParam(ApiDataIO$ApiDataInput in) {
			setup = in.readParcelableWithName();
			origRefundData = in.readParcelableWithName();
			attachmentSettings = in.readObject(IpwsRefunds$IpwsRefundAttachmentSettings.CREATOR);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput dst, int parcelableFlags) {
			// Setup and refund data are written with their names, so the concrete type can be
			// rebuilt on reading. The settings object has one fixed type and is written without a
			// name.
			dst.writeWithName(setup, parcelableFlags);
			dst.writeWithName(origRefundData, parcelableFlags);		
			dst.write(attachmentSettings, parcelableFlags);		
		}

		/**
		 * Used to rebuild the parameter from a parcel, for example when getArgumentParcelable
		 * restores the fragment arguments.
		 */
		public static final ApiBase$ApiCreator<BpRefundProcessFragmentParam> CREATOR = new ApiBase$ApiCreator<BpRefundProcessFragmentParam>() {
			@Override
			public BpRefundProcessFragmentParam create(ApiDataIO$ApiDataInput in) {
				return new BpRefundProcessFragmentParam(in);
			}

			@Override
			public BpRefundProcessFragmentParam[] newArray(int size) {
				return new BpRefundProcessFragmentParam[size];
			}
		};
	}
}
