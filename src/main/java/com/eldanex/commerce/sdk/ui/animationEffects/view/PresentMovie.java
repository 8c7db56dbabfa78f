/*
 * Plays a list of image files as timed frames. A background thread first unpacks the archive at
 * the given path if that is needed, then lists its files and decodes them into PresentImage
 * objects. The UI thread calls computeMovie to advance the frame and displayMovie to draw it.
 * Three counters, each starting at -1, hold the indexes of the last loaded, last shown and last
 * freed frames. The loader reads the shown index to decide how far ahead to load and what to free,
 * and destroyMovie makes it free every loaded frame and exit.
 */
package com.eldanex.commerce.sdk.ui.animationEffects.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.eldanex.commerce.lib.utils.PresentZip;

import java.io.FileInputStream;
import java.util.List;

public class PresentMovie extends Thread{
	
	String filepath=null;
	String[] resarray=null;
	int lesstime=0;
	int droptime=0;
	long fromtime=0;
	int interval=0;
	/**
	 * Volatile because the loader thread and the UI thread calling computeMovie each write one of
	 * these counters and read the others.
	 */
	volatile int haveload=0;
	volatile int currshow=0;
	volatile int havefree=0;
	Paint imgPaint=null;
	Rect rect_src=null;
	Rect rect_dst=null;
	volatile PresentImage imgarray[]=null;
	volatile boolean taskstop=false;
	public PresentMovie(String filepath){
		this.filepath=filepath;
		this.taskstop=false;
		// A frame may be shown up to 10 ms early, frames are 100 ms apart, and a frame reached
		// more than 50 ms late lets the next one be tried in the same call.
		this.lesstime=-10;
		this.droptime=50;
		this.interval=100;
		this.haveload=-1;
		this.currshow=-1;
		this.havefree=-1;
		imgPaint=new Paint();
		imgPaint.setAntiAlias(true);
		imgPaint.setFilterBitmap(true);
		rect_src=new Rect();
		rect_dst=new Rect();
	}
	
	public void run(){
		if(PresentZip.needDecompress(filepath)){
			PresentZip.decompressFile(filepath);
		}
		List<String> filelist=PresentZip.getFileList(filepath);
		int datasize=filelist.size();
		resarray=new String[datasize];
		filelist.toArray(resarray);
		imgarray=new PresentImage[datasize];
		int index=0;
		// load frames ahead of the display, keeping at most 3 unshown and freeing shown ones
		while (index<datasize){
			if(this.destroyCount()>0){
				this.imgarray[++havefree].doDestroy();
			}
			if(getAvaliable()>=3){
				delaytime(20);
			}else{
				Bitmap imgobjt=getImage(resarray[index]);
				// Frame i is due interval*i ms after the first frame is shown, so index 4 is due
				// at 400 ms.
				imgarray[index]=new PresentImage(imgobjt,interval*index,index);
				index++;
				haveload++;
			}
			if(taskstop==true){
				break;
			}
		}
		
		do{
			if(taskstop==true){
				// On stop, frames that were loaded but never shown are freed as well, so the loop
				// can end with havefree equal to haveload.
				for(int kk=havefree+1;kk<=haveload;kk++){
					this.imgarray[kk].doDestroy();
					havefree=kk;
				}
			}else if(this.destroyCount()>0){
				this.imgarray[++havefree].doDestroy();
			}else{
				delaytime(20);
			}
		}while (havefree!=haveload);
	}
	
	public boolean isComplete(){
		return imgarray!=null&&currshow+1==imgarray.length;
	}
	
	public void displayMovie(Canvas canvas,int owidth,int oheight){
		if(currshow>= 0){
			PresentImage picobjt=imgarray[currshow];
			picobjt.drawBitmap(canvas,rect_src,rect_dst,owidth,oheight);
		}
	}
	
	public void computeMovie(){
		if(getAvaliable()>0){
			long nowtime=System.currentTimeMillis();
			PresentImage picobjt=imgarray[currshow+1];
			if(fromtime<=0){
				fromtime=nowtime;
			}
			// Example: frame 3 is due at 300 ms; at 420 ms showratio is 120, so frame 3 is shown,
			// and since 120 > 50 the recursion checks frame 4 (due at 400 ms), whose showratio of
			// 20 shows it and stops.
			long updatetime=fromtime+picobjt.playtime;
			long showratio=nowtime-updatetime;
			if(showratio>=lesstime){
				currshow++;
				if(showratio>droptime){
					computeMovie();
				}
			}
		}
	}
	
	public void destroyMovie(){
		taskstop=true;
	}
	
	private int destroyCount(){
		// Counts shown frames before the current one that are not yet freed; with currshow 2 and
		// havefree 0 the result is 1, and frame 1 is freed next.
		return currshow-havefree-1;
	}
	
	private int getAvaliable(){
		return haveload-currshow;
	}
	
	private Bitmap getImage(String srcpath){
		Bitmap bitmap;
		try {
			FileInputStream  fis=new FileInputStream(srcpath);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();		
		}catch (Exception e) {
			// Any open or decode error yields a null bitmap, and that null is still stored as a
			// frame.
			bitmap=null;
		}
		return bitmap;
	}
	
	private void delaytime(long dtime){
		try {
			Thread.sleep(dtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
