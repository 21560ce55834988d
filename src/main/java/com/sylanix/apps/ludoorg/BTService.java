/*
 * Bluetooth transport for BTPlayActivity. A host calls accept, whose thread takes guests one by
 * one, and a guest calls connect. Either way, connected stores a ConnectedThread in connections
 * under its thread number, posts BT_SRVC_CONNECT_SUCCESS with the NAME, and then starts reading.
 * Sends run through write on the caller's thread, and failures come back as CONNECT_FAILED or as
 * DATA_FAILED with the THREAD number. The caller and the background threads share the connections
 * array and hasExited; exit sets hasExited before closing anything, so the errors caused by
 * closing stay silent.
 */
package com.sylanix.apps.ludoorg;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * RFCOMM connections of a Bluetooth match. The host listens for its guests and keeps one
 * connection per guest; a guest keeps one connection to the host. Every connection reads in its
 * own thread and reports to the handler with BTPlayActivity's BT_SRVC_* codes. Each message goes
 * with its length before it, so that each reaches the handler whole and alone.
 */
public class BTService {

	private static final String TAG = "BTService";
	private static final String SERVICE_NAME = "LudoBluetoothMatch";
	/**
	 * Host and guest must share this UUID: the listener registers under it, and
	 * createRfcommSocketToServiceRecord finds the host by it.
	 */
	private static final UUID APP_UUID = UUID.fromString("5c3f2a6e-8d41-4b7a-9e0c-1f6d2b8a7c35");

	// Thread numbers: 0 the host connection of a guest (and the host's listening side),
	// 1 the red guest, 2 the blue guest, 3 the yellow guest.
	private static final int[] GUEST_THREADS_IN_JOIN_ORDER = {2, 1, 3}; // Blue, Red, Yellow

	private final Handler handler;
	private final BluetoothAdapter adapter;

	private BluetoothServerSocket serverSocket;
	/**
	 * Indexed by thread number, filled by the accept and connect threads, and read by write; a
	 * slot that is still null makes a send do nothing.
	 */
	private final ConnectedThread[] connections = new ConnectedThread[4];
	/**
	 * Volatile because it is set on the caller's thread and read by the accepting, connecting and
	 * reading threads.
	 */
	private volatile boolean hasExited = false;

	public BTService(Handler handler) {
		this.handler = handler;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public String getSelfDeviceName() {
		return adapter.getName();
	}

	/**
	 * Host: listens until the given number of guests has joined, seating them Blue, Red, Yellow.
	 */
	public void accept(final int guests) {
		try {
			// Listening starts on the caller's thread; if it fails, no thread starts and the
			// handler gets only CONNECT_FAILED.
			serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, APP_UUID);
		} catch (IOException e) {
			Log.e(TAG, "Listening failed", e);
			handler.obtainMessage(BTPlayActivity.BT_SRVC_CONNECT_FAILED).sendToTarget();
			return;
		}

		new Thread() {
			@Override
			public void run() {
				// With guests 0 the loop never runs: the listener closes at once and
				// ALL_GUESTS_ACCEPTED is sent.
				for (int joined = 0; joined < guests; joined++) {
					BluetoothSocket socket;
					try {
						// Blocks until a device connects; exit closing serverSocket makes it
						// throw, and hasExited tells that apart from a real failure.
						socket = serverSocket.accept();
					} catch (IOException e) {
						if (!hasExited) {
							Log.e(TAG, "Accepting failed", e);
							sendDataFailed(0);
						}
						return;
					}
					// joined 0, 1 and 2 map to threads 2, 1 and 3, so the first guest is Blue, the
					// second Red and the third Yellow.
					connected(socket, GUEST_THREADS_IN_JOIN_ORDER[joined], socket.getRemoteDevice().getName());
				}
				closeServerSocket();
				// Posted from this thread after every CONNECT_SUCCESS of the loop, so the handler
				// sees all the joins before this message.
				handler.obtainMessage(BTPlayActivity.BT_SRVC_ALL_GUESTS_ACCEPTED).sendToTarget();
			}
		}.start();
	}

	/**
	 * Guest: connects to the hosting device.
	 */
	public void connect(final BluetoothDevice device) {
		new Thread() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(APP_UUID);
					socket.connect();
				} catch (IOException e) {
					Log.e(TAG, "Connecting failed", e);
					closeSocket(socket);
					if (!hasExited) {
						handler.obtainMessage(BTPlayActivity.BT_SRVC_CONNECT_FAILED).sendToTarget();
					}
					return;
				}
				connected(socket, 0, device.getName());
			}
		}.start();
	}

	private void connected(BluetoothSocket socket, int threadNo, String name) {
		// exit may run while accept or connect is blocked; a socket that arrives afterwards is
		// closed and no success is posted.
		if (hasExited) {
			closeSocket(socket);
			return;
		}
		ConnectedThread connection;
		try {
			// Getting the streams can throw; that is reported as DATA_FAILED for this thread
			// number, not as CONNECT_FAILED.
			connection = new ConnectedThread(socket, threadNo);
		} catch (IOException e) {
			Log.e(TAG, "Connection streams failed", e);
			closeSocket(socket);
			sendDataFailed(threadNo);
			return;
		}
		// Stored before the success message is posted, so a send made while handling that message
		// finds the connection.
		connections[threadNo] = connection;

		Message msg = handler.obtainMessage(BTPlayActivity.BT_SRVC_CONNECT_SUCCESS);
		Bundle bundle = new Bundle();
		bundle.putString("NAME", name);
		msg.setData(bundle);
		handler.sendMessage(msg);

		// Reading starts only after the success is queued, so the handler sees the join before any
		// MESSAGE_RECEIVED from this device.
		connection.start();
	}

	public void sendStringToBlueGuest(String message) {
		// String.getBytes uses the platform default charset, so the receiving side must decode
		// with the same one.
		write(2, message.getBytes());
	}

	public void sendStringToRedGuest(String message) {
		write(1, message.getBytes());
	}

	public void sendStringToYellowGuest(String message) {
		write(3, message.getBytes());
	}

	public void sendDataToBlueGuest(byte[] data) {
		write(2, data);
	}

	public void sendDataToRedGuest(byte[] data) {
		write(1, data);
	}

	public void sendDataToYellowGuest(byte[] data) {
		write(3, data);
	}

	public void sendDataToHost(String message) {
		write(0, message.getBytes());
	}

	/**
	 * Runs on the calling thread and blocks until the frame is written; a missing connection sends
	 * nothing and posts no message.
	 */
	private void write(int threadNo, byte[] data) {
		ConnectedThread connection = connections[threadNo];
		if (connection != null) {
			connection.write(data);
		}
	}

	/**
	 * Closes the listening socket and every connection; their threads then end without reporting.
	 */
	public void exit() {
		// Set first so that the IOExceptions the closes below cause in the blocked threads are
		// read as exit and not reported.
		hasExited = true;
		closeServerSocket();
		for (ConnectedThread connection : connections) {
			if (connection != null) {
				// Closing the socket unblocks the reader's readInt, which then throws and ends
				// that thread.
				closeSocket(connection.socket);
			}
		}
	}

	private void closeServerSocket() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Closing the listening socket failed", e);
		}
	}

	private static void closeSocket(BluetoothSocket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Closing a socket failed", e);
		}
	}

	private void sendDataFailed(int threadNo) {
		Message msg = handler.obtainMessage(BTPlayActivity.BT_SRVC_DATA_FAILED);
		Bundle bundle = new Bundle();
		bundle.putInt("THREAD", threadNo);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final int threadNo;
		private final DataInputStream inStream;
		private final DataOutputStream outStream;

		ConnectedThread(BluetoothSocket socket, int threadNo) throws IOException {
			this.socket = socket;
			this.threadNo = threadNo;
			inStream = new DataInputStream(socket.getInputStream());
			outStream = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			while (true) {
				byte[] buffer;
				try {
					// Frame header: the 4-byte big-endian length that write's writeInt puts first;
					// for "hi" that is 0, 0, 0, 2, followed by the two bytes. A length of 0 gives
					// an empty array that is still reported.
					buffer = new byte[inStream.readInt()];
					// readFully keeps reading until the buffer is full, because one socket read
					// may return only part of a frame.
					inStream.readFully(buffer);
				} catch (IOException e) {
					// End of stream, a lost link and the close done by exit all land here alike.
					buffer = null;
				}
				if (buffer == null) {
					// The other device has gone; exit() ends a connection without a report.
					if (!hasExited) {
						Log.d(TAG, "Connection " + threadNo + " lost");
						closeSocket(socket);
						sendDataFailed(threadNo);
					}
					return;
				}
				// arg1 carries the length and obj a fresh array per frame, so the handler may keep
				// it.
				handler.obtainMessage(BTPlayActivity.BT_SRVC_MESSAGE_RECEIVED, buffer.length, -1, buffer).sendToTarget();
			}
		}

		void write(byte[] data) {
			try {
				// Uses the same framing that run reads: length, then bytes, then a flush so the
				// frame leaves at once.
				outStream.writeInt(data.length);
				outStream.write(data);
				outStream.flush();
				// Posts one MESSAGE_SENT per frame written and one MESSAGE_SENT_FAILED per
				// failure; the connection stays open either way.
				handler.obtainMessage(BTPlayActivity.BT_SRVC_MESSAGE_SENT).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Sending to " + threadNo + " failed", e);
				handler.obtainMessage(BTPlayActivity.BT_SRVC_MESSAGE_SENT_FAILED).sendToTarget();
			}
		}
	}
}
