/*
 * On creation, opens its own BarcodeJNI and starts a thread that calls Barcode_StartScan every 300
 * ms until onDestroy; results arrive in onScanResults and go to the static m_handler2. onDestroy
 * stops the loop and waits for the thread before it stops and closes the device, so no scan start
 * runs after close.
 */
package com.zkc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.BarcodeJNI;

/**
 * The build-2 handheld's scanner service. While it runs it keeps its own BarcodeJNI reading and
 * sends each code to m_handler2 as message 99 with the code as a String.
 */
public class CaptureService extends Service implements BarcodeJNI.ScanCallBack {

	private static final long SCAN_INTERVAL_MS = 300;
	public static Handler m_handler2;
	private BarcodeJNI mBarcode;
	/**
	 * volatile, so the reader thread sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean mRunning;
	private Thread mReader;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBarcode = new BarcodeJNI(this);
		mBarcode.Barcode_open();
		mRunning = true;
		mReader = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mRunning) {
					mBarcode.Barcode_StartScan();
					try {
						Thread.sleep(SCAN_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		mReader.start();
	}

	@Override
	public void onDestroy() {
		mRunning = false;
		// The interrupt cuts the current sleep short, so join waits at most for the
		// Barcode_StartScan call in progress.
		mReader.interrupt();
		try {
			mReader.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller's thread.
			Thread.currentThread().interrupt();
		}
		mBarcode.Barcode_StopScan();
		mBarcode.Barcode_Close();
		super.onDestroy();
	}

	@Override
	public void onScanResults(byte[] data) {
		Handler handler = m_handler2;
		if (handler != null) {
			handler.obtainMessage(99, new String(data)).sendToTarget();
		}
	}
}
