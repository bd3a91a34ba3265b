/*
 * Updates a device's firmware: start() submits a worker to the executor and schedules a progress
 * timer alongside it. The worker sends a status request to learn the installed firmware id and
 * fetches the available firmware's info line and image over HTTP. It then sends otastart, the
 * image in 768-byte chunks and otaend, waiting for an OTAOK frame after each. Device frames reach
 * the worker only through onMessageReceived or onEventReceived, which feed its queue. The timer
 * reads the byte counter and state that the worker writes, and calls onFinished once the worker
 * ends; setExecutor, setMapper and setClient must be called before start.
 */
package tbox.ota;

import app.device.TboxClient;

import android.os.SystemClock;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OtaUpdater {

	/**
	 * Reported to the listener by name as start() and run() step through them; any step can end in
	 * OTA_ERROR instead.
	 */
	private enum OtaState {
		OTA_PREPARE,
		OTA_QUERY_INSTALLED_FIRMWARE,
		OAT_QUERY_AVAILABLE_FIRMWARE,
		OTA_DOWNLOAD_FIRMWARE,
		OTA_REQUEST_OTA_START,
		OTA_UPLOAD_FIRMWARE,
		OTA_REQUEST_OTA_END,
		OTA_SUCCESS,
		OTA_ERROR
	}

	private ObjectMapper mapper;
	private ScheduledExecutorService executor;
	private TboxClient client;
	private OtaListener listener;
	private ScheduledFuture timerFuture;
	private Future workerFuture;
	private FirmwareWorker worker;
	private OtaState state;
	private String firmwareId;
	/**
	 * Bytes transferred in the current phase, reset by resetCounters before the download and again
	 * before the upload.
	 */
	private int bytesDone;
	private long lastTick;
	/**
	 * sampleTime and sampleBytes hold the previous timer sample; a sampleTime of 0 means no sample
	 * has been taken yet.
	 */
	private long sampleTime;
	private int sampleBytes;
	/**
	 * Can be overridden with the tbox.ota.url system property.
	 */
	private final String baseUrl = System.getProperty("tbox.ota.url", "https://tbox-api.example");
	private boolean allowDowngrade = true;

	public OtaUpdater() {
	}

	/**
	 * lastTick marks the phase start, so the timer's overall rate restarts with each phase.
	 */
	private void resetCounters() {
		bytesDone = 0;
		lastTick = SystemClock.uptimeMillis();
		sampleTime = 0;
		sampleBytes = 0;
	}

	/**
	 * Every caller returns or breaks right after this, so the worker stops with the state at
	 * OTA_ERROR.
	 */
	private void notifyError(final String error) {
		Log.e("TBOX_OTA", "setOtaError " + error);

		if (listener != null) {
			listener.onError(error);
		}

		updateState(OtaState.OTA_ERROR);
	}

	private void updateState(final OtaState state) {
		this.state = state;

		if (listener != null) {
			listener.onStateChanged(this.state.name());
		}

		Log.d("TBOX_OTA", String.format("setOtaState %s", this.state.name()));
	}

	private class FirmwareWorker implements Runnable {
		/**
		 * Filled by both onMessageReceived and onEventReceived; holds at most 10 frames.
		 */
		ArrayBlockingQueue responseQueue = new ArrayBlockingQueue(10);

		/**
		 * Reads the whole response into an array sized from Content-Length, grows it when more
		 * arrives, then trims it to the bytes read.
		 */
		private byte[] downloadFirmware() throws IOException, InterruptedException {
			URL url = new URL(baseUrl + "/tboxv2/fw/" + firmwareId);

			Log.d("TBOX_OTA", "request: " + url);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			try {
				int capacity;
				int used = 0;

				conn.setReadTimeout(20000);

				InputStream is = conn.getInputStream();

				// read firmware into buffer
				capacity = conn.getContentLength();
				// A missing length (-1) or 0 falls back to 655360 bytes.
				if (capacity < 1) {
					capacity = 655360;
				}

				// Each read asks for a tenth of the capacity, e.g. 655360 gives 65536-byte reads.
				final int blockSize = capacity / 10;

				Log.d("TBOX_OTA", String.format(Locale.US, "content length %d block size %d", capacity, blockSize));

				byte[] firmwareImage = new byte[capacity];
				byte[] buffer = new byte[blockSize];

				while (true) {
					int ofs = 0;
					int size = blockSize;
					int number = is.read(buffer, ofs, size);

					if (number < 0) {
						break;
					}

					bytesDone += number;
					used += number;

					// resize if necessary
					if (used > capacity) {
						// Grows by ten blocks and copies only the bytes stored before this read,
						// since this read is appended next; e.g. capacity 655360 becomes 1310720.
						capacity += blockSize * 10;
						byte[] tmp = new byte[capacity];
						System.arraycopy(firmwareImage, 0, tmp, 0, used - number);
						firmwareImage = tmp;
						Log.d("TBOX_OTA", String.format(Locale.US, "buffer resize to %d", capacity));
					}

					// append to buffer
					if (number > 0) {
						System.arraycopy(buffer, 0, firmwareImage, used - number, number);
					} else {
						// A zero-byte read waits 100 ms before reading again.
						Thread.sleep(100);
					}
				}

				// final resize of the buffer
				if (capacity != used) {
					// E.g. the default 655360 capacity with 300000 bytes received yields a
					// 300000-byte array.
					Log.d("TBOX_OTA", String.format(Locale.US, "final resize to %d", used));
					byte[] tmp = new byte[used];
					System.arraycopy(firmwareImage, 0, tmp, 0, used);
					firmwareImage = tmp;
				}

				Log.d("TBOX_OTA", String.format(Locale.US, "firmware image size %d", firmwareImage.length));

				return firmwareImage;
			} finally {
				conn.disconnect();
			}
		}

		/**
		 * Returns only the first line of the body, or null when the body is empty.
		 */
		private String fetchFirmwareInfo() throws IOException {
			URL url = new URL(baseUrl + "/tboxv2/fwinfo/" + firmwareId);

			Log.d("TBOX_OTA", "request: " + url);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				return in.readLine();
			} finally {
				conn.disconnect();
			}
		}

		private FirmwareInfo parseFirmwareInfo(String response) {
			FirmwareInfo fw = new FirmwareInfo();

			fw.parse(response);

			return fw;
		}

		/**
		 * Discards frames that are not a type-2 OTAOK; the 20 s wait restarts after each discarded
		 * frame, and a timeout reports the error and returns false.
		 */
		private boolean waitForAck() throws InterruptedException {
			final int timeout = 20;

			TboxClient.Frame frame;
			boolean ack = false;

			while (!ack) {
				frame = (TboxClient.Frame) responseQueue.poll(timeout, TimeUnit.SECONDS);

				if (frame == null) {
					notifyError("Failed to receive OTAOK");
					return false;
				}

				// frame type 2 carries the plain text acknowledge
				if ((frame.type == 2) && ("OTAOK".equals(frame.payload))) {
					ack = true;
				}
			}
			return true;
		}

		void enqueue(final TboxClient.Frame item) {
			// offer does not block: when 10 frames are already waiting, the new frame is dropped.
			responseQueue.offer(item);
		}

		@Override
		public void run() {
			final int timeout = 20;

			ObjectNode node = mapper.createObjectNode();
			node.put("cmd", "status");
			node.put("param", "tbox");
			// Sent before polling so the status reply lands in the queue.
			client.sendJson(node);

			try {
				// get installed firmware version id from running tbox
				updateState(OtaState.OTA_QUERY_INSTALLED_FIRMWARE);
				// -1 means no status yet; asInt gives 0 for an absent firmware_id, which also ends
				// the loop.
				installedFirmwareId = -1;
				while (installedFirmwareId == -1) {
					TboxClient.Frame frame = (TboxClient.Frame) responseQueue.poll(timeout, TimeUnit.SECONDS);
					if (frame == null) {
						notifyError("Failed to get TBox status");
						return;
					} else {
						// frame type 15 carries a JSON message
						if (frame.type == 15) {
							JsonNode response = mapper.readTree(frame.payload);

							if (response.path("cmd").asText("").equals("status")) {
								installedFirmwareId = response.path("tbox_status").path("firmware_id").asInt();
								if (listener != null) {
									listener.onMessage(frame.payload);
								}
							}
						}
					}
				}

				Log.d("TBOX_OTA", String.format("Installed FW: %d", installedFirmwareId));

				// get firmware version info from server
				updateState(OtaState.OAT_QUERY_AVAILABLE_FIRMWARE);
				String response = fetchFirmwareInfo();

				Log.d("TBOX_OTA", String.format("Available FW: %s", response));

				if (response == null) {
					notifyError("Empty firmware info");
					return;
				}

				// A bad numeric field throws NumberFormatException, which the catch below reports.
				FirmwareInfo fw = parseFirmwareInfo(response);
				int availableFirmwareId = fw.getVersion();

				if (listener != null) {
					listener.onMessage(response);
				}

				// check if downgrading is allowed
				if (!allowDowngrade && availableFirmwareId <= installedFirmwareId) {
					notifyError(String.format(Locale.US, "OTA reflash/downgrade from %d to %d forbidden", installedFirmwareId, availableFirmwareId));
					return;
				}

				// download firmware
				Log.d("TBOX_OTA", "Download TBox Firmware");
				updateState(OtaState.OTA_DOWNLOAD_FIRMWARE);
				resetCounters();
				byte[] firmwareImage = downloadFirmware();
				Log.d("TBOX_OTA", String.format("otaStart %d bytes", firmwareImage.length));

				// request ota start
				updateState(OtaState.OTA_REQUEST_OTA_START);
				client.sendCommand("otastart");
				// waitForAck has already reported the error.
				if (!waitForAck()) {
					return;
				}

				// upload firmware
				InputStream is = new ByteArrayInputStream(firmwareImage);
				boolean done = false;
				// E.g. a 1000-byte image goes as 768 then 232 bytes; the next read returns -1 and
				// triggers otaend.
				byte[] buffer = new byte[768];

				resetCounters();
				updateState(OtaState.OTA_UPLOAD_FIRMWARE);

				while (!done) {
					int number = is.read(buffer);
					if (number > 0) {
						client.sendData("ota", Arrays.copyOf(buffer, number));
						if (!waitForAck()) {
							// Leaves the loop with OTA_ERROR already set by waitForAck.
							break;
						}
						// Only acknowledged bytes are counted.
						bytesDone += number;
					} else {
						// firmware uploaded
						updateState(OtaState.OTA_REQUEST_OTA_END);
						Log.d("TBOX_OTA", "otaend");
						client.sendCommand("otaend");
						if (!waitForAck()) {
							break;
						}

						updateState(OtaState.OTA_SUCCESS);
						done = true;
					}
				}
			} catch (InterruptedException | IOException | NumberFormatException e) {
				notifyError(e.getMessage());
				e.printStackTrace();
				return;
			}
			Log.d("TBOX_OTA", "otaProcess finished");
		}

		/**
		 * Set by run() from the device's status reply.
		 */
		int installedFirmwareId;
	}

	/**
	 * Logs and reports rates during download and upload, then stops itself when the worker ends.
	 */
	private class ProgressTimer implements Runnable {
		@Override
		public void run() {
			Log.d("TBOX_OTA", "OTA Timer " + state.name());

			if (state.equals(OtaState.OTA_DOWNLOAD_FIRMWARE) || state.equals(OtaState.OTA_UPLOAD_FIRMWARE)) {
				long avgRate = 0;
				final long now = SystemClock.uptimeMillis();
				final long delta = now - lastTick;

				long nowRate = 0;
				if (delta > 0) {
					// Average since the phase began in KiB/s with integer division, e.g. 204800
					// bytes after 10000 ms gives 20, then 19.
					nowRate = ((bytesDone / delta) * 1000) / 1024;
				}

				// Covers only the interval since the previous sample and stays 0 on the first
				// sample.
				if (sampleTime != 0) {
					final long delta2 = now - sampleTime;
					long delta3 = bytesDone - sampleBytes;
					if (delta2 != 0) {
						avgRate = ((delta3 / delta2) * 1000) / 1024;
					}
				}

				sampleTime = now;
				sampleBytes = bytesDone;

				String msg = String.format("%s %d rate %dkb/sec (%dkb/sec)", state.name(), bytesDone, nowRate, avgRate);

				Log.d("TBOX_OTA", msg);

				if (listener != null) {
					listener.onMessage(msg);
				}
			}

			if (workerFuture.isDone()) {
				// cancel(false) prevents further runs, so onFinished follows the worker's end
				// whether it succeeded or failed.
				timerFuture.cancel(false);
				if (listener != null) {
					listener.onFinished();
				}
			}
		}
	}

	/**
	 * The timer first runs after 1 s and then every 10 s.
	 */
	public void start(final String id, final OtaListener listener, boolean allowDowngrade) {
		this.allowDowngrade = allowDowngrade;

		this.state = OtaState.OTA_PREPARE;

		this.firmwareId = id;
		this.listener = listener;
		// Each call creates a worker with an empty queue, so earlier frames are not carried over.
		this.worker = new FirmwareWorker();
		this.timerFuture = this.executor.scheduleAtFixedRate(new ProgressTimer(), 1, 10, TimeUnit.SECONDS);
		this.workerFuture = this.executor.submit(this.worker);
	}

	/**
	 * Before the first start() the worker is null and frames are dropped.
	 */
	public void onMessageReceived(TboxClient.Frame frame) {
		if (worker != null) {
			worker.enqueue(frame);
		}
	}

	public void onEventReceived(TboxClient.Frame frame) {
		if (worker != null) {
			worker.enqueue(frame);
		}
	}

	public void setExecutor(final ScheduledExecutorService executor) {
		this.executor = executor;
	}

	public void setMapper(final ObjectMapper mapper) {
		this.mapper = mapper;
	}

	public void setClient(final TboxClient client) {
		this.client = client;
	}
}
