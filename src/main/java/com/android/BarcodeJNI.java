/*
 * Wraps a barcode scanner that runs either through native methods in the "barcode" library or, on
 * platform 4 when a Scanner2D opens, through that software scanner. Barcode_open picks the path
 * and records it in Scanner2D_Soft, and close, start and stop then branch on that flag, so open
 * must run before them. Decoded bytes reach the registered ScanCallBack through ScanResults, and
 * bScaning tracks whether the software path is currently scanning.
 */
package com.android;

import android.content.Context;

public class BarcodeJNI {

	boolean	Scanner2D_Soft = false;
	private static boolean bScanning=false;
	byte[] mScanCode = null;
	boolean bScaning=false;
	Scanner2D mScanner = null;
	public interface ScanCallBack {
        public void onScanResults(byte[] data);
    }
	int mScanModel = 1;  
	ScanCallBack mScanCB;  
	Context m_contextContext=null;
	 

	private native void SetScannerStart();
	private native void SetScannerStop();

	static{
		// Loaded in the static initializer so the native methods are bound before any instance
		// calls them.
		System.loadLibrary("barcode");  
	}

	public native int GetPlatform();
	public native void setScannerFlg(int flg);
    public native void setScannerOn();
    public native void setScannerOff();
	public native int  setScannerParameter(int i, int scancode_timeout);
	public native int  write(byte[] rxdata);
	
    public BarcodeJNI(ScanCallBack callBack) {
    	setmScanCB(callBack);
    }
    
    public  boolean isScanner2D_Soft() 
    { 
    	// True only when the software path was chosen at open and the device reports at least one
    	// camera.
    	int iNum= android.hardware.Camera.getNumberOfCameras();
    	if((true==Scanner2D_Soft)  &&(iNum!=0) )
    		return true;
    	else
    		return false;
   
    }
    
    public void Barcode_open()  
    { 
    	// On platform 4 try the software 2D scanner first and fall back to the native scanner
    	int iPlatform=GetPlatform();
    	if(iPlatform == 4)
    	{
    		{
    			if(mScanner==null) 
    			{
    				mScanner = new Scanner2D(mScanCB);
    			}
    			// The result of doOpen decides the path: if it is false, the native scanner is
    			// switched on and every later call takes the native branch.
    			Scanner2D_Soft = mScanner.doOpen();
    			if(!Scanner2D_Soft)
    				setScannerOn();	 
    		}
    	}
    	else
    	{ 
    		Scanner2D_Soft = false;
    		setScannerOn();
    	
    	}
    }
    

	/**
	 * The software branch releases the scanner and drops the reference, so the next open or start
	 * builds a fresh Scanner2D, and it clears bScaning so a later start is not ignored.
	 */
	public void Barcode_Close()  
    {
    	if(Scanner2D_Soft) 
		{
			if(mScanner==null) 
			{
				mScanner = new Scanner2D(mScanCB);
			}
			mScanner.doClose();
			mScanner = null;
			bScaning = false;
			
		}	  
		else
		{
			setScannerOff();
		}
    	
    }
	

	public void Barcode_StartScan()  
    {
    	if(Scanner2D_Soft) 
		{
			// Starting twice on the software path is ignored until a stop or close clears the flag. The
			// native path has no such guard.
			if(bScaning==false)
			{
				if(mScanner == null) 
				{
					mScanner = new Scanner2D(mScanCB);
				}
					
				mScanner.doStart();
				bScaning=true;
				
			}
		}
		else
		{
			
			SetScannerStart();
			
		} 	 
    	
	}
	/**
	 * On the software path a stop with no scan running does nothing; the native stop is always
	 * sent.
	 */
	public void Barcode_StopScan() 
    {
    	if(Scanner2D_Soft) 
		{
			if(bScaning)
			{
				if(mScanner == null) 
				{
					mScanner = new Scanner2D(mScanCB);
				}
				
				mScanner.doStop();
				bScaning=false;
			}
			
		}
		else
		{
			
			SetScannerStop();
			
		} 	 
    	
    }
	
	
	public void setmScanCB(ScanCallBack callBack) 
	{
    	this.mScanCB = callBack;
    }
	
	
	  /**
	   * Keeps the last code in mScanCode even when no callback is set, then forwards the same
	   * array to the callback.
	   */
	  public void ScanResults(byte[] scanCode) {
	        this. mScanCode = scanCode;
	        if(mScanCB!=null)
	        	mScanCB.onScanResults(mScanCode);
	    }
	  
	/**
	 * Returns the native write's int result unchanged.
	 */
	public int Barcode_Write(byte[] data)  
    {
    	return  write(data);
    	
    }
}
