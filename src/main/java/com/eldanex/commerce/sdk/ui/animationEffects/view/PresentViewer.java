/*
 * Queues movies and plays one at a time from computeScroll. When it is idle it takes the oldest
 * queued movie and starts that movie's loader thread. While a movie plays, it advances frames
 * until the last one has been shown, then stops it and moves on to the next. Each pass calls
 * invalidate, so the view redraws and computeScroll runs again.
 */
package com.eldanex.commerce.sdk.ui.animationEffects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PresentViewer extends View{

	PresentMovie usemovie=null;
	List<PresentMovie> looplist=null;
	
	public PresentViewer(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.looplist=new ArrayList<PresentMovie>();
	}

	public PresentViewer(Context context){
		this(context, null);
	}
	
	public PresentViewer(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public void displayMovie(String filename){
		try {
			PresentMovie movie=new PresentMovie(filename);
			this.looplist.add(movie);
			invalidate();
		}catch (Exception e) {
			this.usemovie=null;
		}
	}
	
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(this.usemovie!=null){
			int ow=getMeasuredWidth();
			int oh=getMeasuredHeight();
			this.usemovie.displayMovie(canvas,ow,oh);
		}
	}
	
	public void computeScroll(){
		if(usemovie!=null){
			if(usemovie.isComplete()){
				usemovie.destroyMovie();
				this.usemovie=null;
			}else{
				usemovie.computeMovie();
			}
			invalidate();
		}else{
			if(looplist.size()>0){
				usemovie=looplist.remove(0);
				usemovie.start();
				invalidate();
			}
		}
	}
	
	/**
	 * Drops queued movies and stops the current one so its thread frees the frames it loaded.
	 */
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		looplist.clear();
		if(usemovie!=null){
			usemovie.destroyMovie();
			usemovie=null;
		}
	}
}
