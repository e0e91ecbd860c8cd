/*
 * Drives one shared BarcodeJNI, created with this object as its callback, through Open,
 * scan_start, scan_stop and Close, and forwards each result to the Handler held in m_handler at
 * that moment. getIns is synchronized, so concurrent first calls create only one instance.
 */
package com.iData.barcodescandemo;

import android.os.Handler;

import com.android.BarcodeJNI;

/**
 * The build-3 handheld's scan keys drive one BarcodeJNI through this singleton. Each code read
 * goes to m_handler as message 10 with the code as a String.
 */
public class HadwareControll implements BarcodeJNI.ScanCallBack {

	private static HadwareControll ins;
	public Handler m_handler;
	private final BarcodeJNI mBarcode;

	private HadwareControll() {
		mBarcode = new BarcodeJNI(this);
	}

	public static synchronized HadwareControll getIns() {
		if (ins == null) {
			ins = new HadwareControll();
		}
		return ins;
	}

	public void Open() {
		mBarcode.Barcode_open();
	}

	public void Close() {
		mBarcode.Barcode_Close();
	}

	public void scan_start() {
		mBarcode.Barcode_StartScan();
	}

	public void scan_stop() {
		mBarcode.Barcode_StopScan();
	}

	@Override
	public void onScanResults(byte[] data) {
		// Read once into a local, so a concurrent change of m_handler cannot null it between the
		// check and the send; with no handler set, the code is dropped.
		Handler handler = m_handler;
		if (handler != null) {
			handler.obtainMessage(10, new String(data)).sendToTarget();
		}
	}
}
