/*
 * Edits the wallpaper's five integer settings with seek bars, keeping the working values in public
 * static fields that LwpService also fills. onCreate loads each value from private preferences, or
 * its default when absent, then sets the bars and three labels. Bar movements copy positions into
 * the static fields, and onClick either saves them or resets them to defaults and saves, then
 * closes the activity. Because the fields are static, edits are visible elsewhere in the same
 * process before they are saved. An interstitial ad is loaded at creation, reloaded after each
 * close and shown after a click if it is ready.
 */
package com.alex.picturesfree;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Settings extends Activity implements SeekBar.OnSeekBarChangeListener {
	InterstitialAd mInterstitialAd;
	SeekBar BarImage,BarSpeed, BarSegment, BarTouch, BarTexture;
    /**
     * This file name must match the one LwpService passes to getSharedPreferences.
     */
    public static final String APP_PREFERENCES = "mysettings";
    /**
     * Static so that LwpService can set and read it as well; both onCreate methods assign it.
     */
    static SharedPreferences mSettings;
    public static final String APP_PREFERENCES_IMAGE = "image";
    public static final String APP_PREFERENCES_SPEED = "speed";
    public static final String APP_PREFERENCES_SEGMENT = "segment";
    public static final String APP_PREFERENCES_TOUCH = "touch";
    public static final String APP_PREFERENCES_TEXTURE = "texture";
    /**
     * Each setting has a working value and a default whose name ends in 0.
     */
    public static int Image,Image0;
    public static int Speed,Speed0;
    public static int Segment,Segment0;
    public static int Touch,Touch0;
    public static int Texture,Texture0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		// Loading a new ad whenever one is closed means the next click can find one ready.
		mInterstitialAd.setAdListener(new AdListener(){
			 @Override
			 public void onAdClosed() {
				 requestNewInterstitial();}
			});
		
		requestNewInterstitial();
        
        Image0=1;
        Speed0=13;
        Segment0=0;
        Touch0=5;
        Texture0=2;
        
		// Each key is read only if present, so a saved 0 is kept rather than replaced by the
		// default.
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		
        if (mSettings.contains(APP_PREFERENCES_IMAGE)) {
            Image = mSettings.getInt(APP_PREFERENCES_IMAGE, 0);
        } else{
        	Image=Image0;
        };
        if (mSettings.contains(APP_PREFERENCES_SPEED)) {
            Speed = mSettings.getInt(APP_PREFERENCES_SPEED, 0);
        } else{
        	Speed=Speed0;
        };
        if (mSettings.contains(APP_PREFERENCES_SEGMENT)) {
            Segment = mSettings.getInt(APP_PREFERENCES_SEGMENT, 0);
        } else{
    		Segment=Segment0;
        };
        if (mSettings.contains(APP_PREFERENCES_TOUCH)) {
            Touch = mSettings.getInt(APP_PREFERENCES_TOUCH, 0);
        } else{
    		Touch=Touch0;
        };
        if (mSettings.contains(APP_PREFERENCES_TEXTURE)) {
            Texture = mSettings.getInt(APP_PREFERENCES_TEXTURE, 0);
        } else{
    		Texture=Texture0;
        };
		
		BarImage = findViewById(R.id.seekBar1);
		BarImage.setOnSeekBarChangeListener(this);
		BarSpeed = findViewById(R.id.seekBar2);
		BarSpeed.setOnSeekBarChangeListener(this);
		BarSegment = findViewById(R.id.seekBar3);
		BarSegment.setOnSeekBarChangeListener(this);
		BarTouch = findViewById(R.id.seekBar4);
		BarTouch.setOnSeekBarChangeListener(this);
		BarTexture = findViewById(R.id.seekBar5);
		BarTexture.setOnSeekBarChangeListener(this);
		
		// The listeners are already registered, so a setProgress call that moves a bar also runs
		// onProgressChanged, which writes the bar's position, clamped to its range, back into the
		// static field.
		BarImage.setProgress(Image);
		BarSpeed.setProgress(Speed);
		BarSegment.setProgress(Segment);
		BarTouch.setProgress(Touch);
		BarTexture.setProgress(Texture);
		
		TextView textImage = findViewById(R.id.textView1);
		// Labels show the value plus one; a stored 0 appears as "Image 1". Speed and touch have no
		// label.
		textImage.setText("Image " + String.valueOf(Image + 1));
        
		TextView textSegment = findViewById(R.id.textView3);
		textSegment.setText("Color Variant " + String.valueOf(Segment + 1));
		
		TextView textTexture = findViewById(R.id.textView5);
		textTexture.setText("Texture " + String.valueOf(Texture + 1));
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each case reads its own bar rather than the progress argument; both hold the same value.
		switch (seekBar.getId()) {
        case R.id.seekBar1:
            Image = BarImage.getProgress();
            TextView textImage = findViewById(R.id.textView1);
        	textImage.setText("Image " + String.valueOf(Image + 1));
            break;
            
        case R.id.seekBar2:
        	Speed = BarSpeed.getProgress();
            break;
            
        case R.id.seekBar3:
            Segment = BarSegment.getProgress();
            TextView textSegment = findViewById(R.id.textView3);
        	textSegment.setText("Color Variant " + String.valueOf(Segment + 1));
        	break;
        	
        case R.id.seekBar4:
        	Touch = BarTouch.getProgress();
        	break;
        	
        case R.id.seekBar5:
            Texture = BarTexture.getProgress();
            TextView textTexture = findViewById(R.id.textView5);
        	textTexture.setText("Texture " + String.valueOf(Texture + 1));
        	break;
        } 
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
        // Before a drag begins, every bar is reset from the static fields and the three labels are
        // refreshed, whichever bar was touched.
        BarImage.setProgress(Image);
        TextView textImage = findViewById(R.id.textView1);
    	textImage.setText("Image " + String.valueOf(Image + 1));
    	
        BarSpeed.setProgress(Speed);
        
        BarSegment.setProgress(Segment);
        TextView textSegment = findViewById(R.id.textView3);
    	textSegment.setText("Color Variant " + String.valueOf(Segment + 1));

        BarTouch.setProgress(Touch);

        BarTexture.setProgress(Texture);
        TextView textTexture = findViewById(R.id.textView5);
    	textTexture.setText("Texture " + String.valueOf(Texture + 1));
		}
		
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Repeats the update from onProgressChanged for the released bar, so the final position is
		// stored.
		switch (seekBar.getId()) {
        case R.id.seekBar1:
            Image = BarImage.getProgress();
            TextView textImage = findViewById(R.id.textView1);
        	textImage.setText("Image " + String.valueOf(Image + 1));
            break;
            
        case R.id.seekBar2:
        	Speed = BarSpeed.getProgress();
            break;
            
        case R.id.seekBar3:
            Segment = BarSegment.getProgress();
            TextView textSegment = findViewById(R.id.textView3);
        	textSegment.setText("Color Variant " + String.valueOf(Segment + 1));
        	break;
        	
        case R.id.seekBar4:
        	Touch = BarTouch.getProgress();
        	break;
        	
        case R.id.seekBar5:
            Texture = BarTexture.getProgress();
            TextView textTexture = findViewById(R.id.textView5);
        	textTexture.setText("Texture " + String.valueOf(Texture + 1));
        	break;
        	}
	}

	/**
	 * The annotation marks the apply call, which needs API level 9.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onClick(View v) {
		// The editor is created for every click, but values are written only for the two buttons
		// handled below.
		SharedPreferences.Editor editor = mSettings.edit();
        switch (v.getId()) {
            // Saves the current values; apply writes them in the background, and LwpService reads
            // them when it is next created.
            case R.id.button1:
            	editor.putInt(APP_PREFERENCES_IMAGE, Settings.Image);
            	editor.putInt(APP_PREFERENCES_SPEED, Settings.Speed);
            	editor.putInt(APP_PREFERENCES_SEGMENT, Settings.Segment);
            	editor.putInt(APP_PREFERENCES_TOUCH, Settings.Touch);
            	editor.putInt(APP_PREFERENCES_TEXTURE, Settings.Texture);
            	editor.apply();
                finish();
            break;
            // Resets the settings to their defaults in memory and stores those defaults as well.
            case R.id.button2:
            	Image=Image0;
            	Speed=Speed0;
            	Segment=Segment0;
            	Touch=Touch0;
            	Texture=Texture0;
            	
            	editor.putInt(APP_PREFERENCES_IMAGE, Image);
            	editor.putInt(APP_PREFERENCES_SPEED, Speed);
            	editor.putInt(APP_PREFERENCES_SEGMENT, Segment);
            	editor.putInt(APP_PREFERENCES_TOUCH, Touch);
            	editor.putInt(APP_PREFERENCES_TEXTURE, Texture);
            	
            	editor.apply();
            	finish();
            break;
            
        }
        // This still runs after finish(), since finish does not return from this method, so a
        // loaded ad is shown after either button.
        if (mInterstitialAd.isLoaded()) {
			 mInterstitialAd.show(); }
		}
}
