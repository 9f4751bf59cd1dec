/*
 * Shows one entry from the WebSite_CategoryBack table: its title and text, a favorite icon that
 * mirrors and toggles the row's favorite column, a share button, swipes to the entries with the
 * next or previous id, and a two-finger pinch that scales the text. onCreate must first pass the
 * package name to DB and create and open the database, because every later query goes through
 * db.openDataBase(). The fields id and fav carry the entry's identity and favorite state from
 * onCreate into the click and swipe listeners.
 */
package ir.lormevel.resaleh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lormevel.resaleh_a_db.DB;

import java.io.File;
import java.io.IOException;

public class Content extends Activity implements View.OnTouchListener {
	
	/**
	 * Built once at class load from the external storage root; the database folder sits under
	 * Android/data/ on it.
	 */
	public static final String DIR_SDCARD   = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String DIR_DATABASE = DIR_SDCARD + "/Android/data/";
	/**
	 * Static and assigned in onCreate, so it holds the last package name set by whichever activity
	 * ran.
	 */
	public static String PACKAGE_NAME; 
	TextView txtContent, aboutTitle;
	/**
	 * Mirrors the favorite column as 0 or 1; the click handler picks the value to write from it.
	 */
	int fav;
	RelativeLayout mainLL;
	ImageView imgFav;
	ImageButton imgShare;
	public SQLiteDatabase sql;
	public Cursor cursor = null;
	DB db = new DB(this);
	int id;
	String value, title;
	/**
	 * Finger-spread pixels per doubling of the text scale: a spread 200 px wider than the starting
	 * one multiplies mRatio by 2.
	 */
	static final float STEP = 200;
	/**
	 * Added to 23 for the text size, so the starting size is 24.
	 */
	float mRatio = 1.0f;
	/**
	 * Pointer distance and ratio captured when the second finger touches, used as the baseline for
	 * the whole pinch.
	 */
	int mBaseDist;
	float mBaseRatio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		File file = new File(DIR_DATABASE + PACKAGE_NAME + "/Resaleh");
		 file.mkdirs();
		 // The package name is given to DB before the file and database calls that follow.
		 db.SetPackageName(PACKAGE_NAME);
		 db.CreateFile();
		 
		 // A failure here is only printed and setup continues.
		 try {
			db.CreateandOpenDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		                             Intent i=getIntent();
		                             // Falls back to id 1 when the extra is absent.
		                             id=i.getIntExtra("ID", 1);
		                             title=i.getStringExtra("TITLE");
		                             value=i.getStringExtra("CONTENT");
		                                aboutTitle=(TextView)findViewById(R.id.aboutTitle);
		                                Typeface tf = Typeface.createFromAsset(this
		                                .getAssets(), "font/AdobeArabic.ttf");
		                                aboutTitle.setTypeface(tf);
		                                aboutTitle.setText(title);    
		                                                  sql=db.openDataBase();
		                  // A row for this id must exist, since getInt(0) reads the first row
		                  // without checking moveToFirst.
		                  cursor = sql.rawQuery("SELECT favorite FROM WebSite_CategoryBack where _id = "+String.valueOf(id)+";", null);
		                                                  cursor.moveToFirst();
		                                                  imgFav=(ImageView)findViewById(R.id.imgFav);
		                                                  // A value other than 0 or 1 leaves the icon unset
		                                                  // and fav at its default of 0.
		                                                  if (cursor.getInt(0)==0){
		                                                	  imgFav.setImageResource(R.drawable.unfav);
		                                                	  fav=0;
		                                                  }
		                                                  else if (cursor.getInt(0)==1){
		                                                	  imgFav.setImageResource(R.drawable.fav);
		                                                	  fav=1;
		                                                  }
		                                                  cursor.close();
								                mainLL=(RelativeLayout) findViewById(R.id.mainLL);
				                                // Swipe right loads id+1 and swipe left id-1; if no
				                                // row has that id, moveToFirst fails and the screen
				                                // stays as it is.
				                                mainLL.setOnTouchListener(new OnSwipeTouchListener(this){

				                               public void onSwipeRight() {
				                            	   sql=db.openDataBase();
				                                   cursor = sql.rawQuery("SELECT _id, tittle, comment FROM WebSite_CategoryBack where _id = "+String.valueOf(id+1)+";", null);


				                            	   if (cursor.moveToFirst()) {
				                            	   // A fresh Content is started with the neighbor's id,
				                            	   // title and text, and this one finishes so the back
				                            	   // stack does not grow with each swipe.
				                            	   Intent newActivity = new Intent(Content.this, Content.class);
				                            	   newActivity.putExtra("ID",cursor.getInt(0));
				                            	   newActivity.putExtra("TITLE", cursor.getString(1));
				                            	   newActivity.putExtra("CONTENT", cursor.getString(2));
				                            	   startActivity(newActivity);
				                            	   finish();
				                            	   }
				                            	   cursor.close();


				                               }

				                               public void onSwipeLeft() {
				                            	   sql=db.openDataBase();
				                                   cursor = sql.rawQuery("SELECT _id, tittle, comment FROM WebSite_CategoryBack where _id = "+String.valueOf(id-1)+";", null);

				                				 if (cursor.moveToFirst()) {
				                            	   Intent newActivity = new Intent(Content.this, Content.class);
				                            	   newActivity.putExtra("ID",cursor.getInt(0));
				                            	   newActivity.putExtra("TITLE", cursor.getString(1));
				                            	   newActivity.putExtra("CONTENT", cursor.getString(2));
				                            	   startActivity(newActivity);
				                            	   finish();
				                				 }
				                            	   cursor.close();


				                               }
				                               @Override
				                               public boolean onTouch(View v, MotionEvent event) {
				                                   // Touch events go to the listener's gestureDetector,
				                                   // whose result is returned.
				                                   return gestureDetector.onTouchEvent(event);
				                            }    
					
					   });
                           // Flips the stored favorite: when fav is 1 it writes 0, otherwise it
                           // writes 1. An update failure is only printed, and the icon and fav
                           // still flip.
                           imgFav.setOnClickListener(new View.OnClickListener() {
		                	   
                        	    public void onClick(View v) {
										                    if (fav==1){
										                    	sql=db.openDataBase();                      
								       	                      ContentValues value=new ContentValues();
				                      	                      value.put("favorite", 0);
								       	                    try {
								       	                         sql.update("WebSite_CategoryBack", value, "_id=" + id, null);
								       	                    }
								       	                    catch (Exception e) {
								       	                                  e.printStackTrace();
								       	                    }
								       	                    imgFav.setImageResource(R.drawable.unfav);
								       	                    fav=0;
								       	                    
                        	                    }
                        	                    else if (fav==0){
								       	                    ContentValues value=new ContentValues();
				                      	                      value.put("favorite", 1);
								       	                    try {
								       	                         sql.update("WebSite_CategoryBack", value, "_id=" + id, null);
								       	                    }
								       	                    catch (Exception e) {
								       	                                  e.printStackTrace();
								       	                    }
								       	                    imgFav.setImageResource(R.drawable.fav);
								       	                    fav=1;
										                    
                        	                    	}
                        	      }

                          });
		                                txtContent=(TextView)findViewById(R.id.txtContent);
		                                txtContent.setText(value);
		                				Typeface tf2 = Typeface.createFromAsset(this
		                    	                .getAssets(), "font/AdobeArabic.ttf");
		                				txtContent.setTypeface(tf2); 
		                				// Same formula as the pinch handler, so the first size
		                				// matches mRatio 1.0.
		                				txtContent.setTextSize(mRatio+23);
		                				imgShare=(ImageButton)findViewById(R.id.imgShare);
		                				imgShare.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {

							            Intent shareIntent = new Intent(Intent.ACTION_SEND);
							            shareIntent.setType("text/plain");
							            // The shared text is the title, a newline, then the body.
							            shareIntent.putExtra(Intent.EXTRA_TEXT, title +"\n"+value);
							            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
							            startActivity(Intent.createChooser(shareIntent, "Share..."));

							        }
							    });

		}
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returns false so touches on views using this listener are not consumed.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only two-finger events resize. The second finger's down sets the baseline, and every
		// other action recomputes the scale from it. Example: baseline 300 px, now 500 px: delta =
		// 1, multi = 2, mRatio = 2 × base ratio, clamped to 0.1–1024, text size = 23 + mRatio. The
		// event is always reported as handled.
		if (event.getPointerCount() == 2){
			int action = event.getAction();
			int pureaction = action & MotionEvent.ACTION_MASK;
			if (pureaction == MotionEvent.ACTION_POINTER_DOWN) {
				mBaseDist = getDistance(event);
				mBaseRatio = mRatio;
			} else{
			float delta = (getDistance(event) - mBaseDist) / STEP;
				float multi = (float) Math.pow(2, delta);
				mRatio = Math.min(1024.0f, Math.max(0.1f, mBaseRatio * multi));
				txtContent.setTextSize(mRatio+23);         //set textview size
					}
				}
				return true;
			}
	
	/**
	 * Coordinates are truncated to int before squaring, and the root is truncated again. Example:
	 * dx 3, dy 4 gives 5.
	 */
	int getDistance(MotionEvent event) {
		int dx = (int) (event.getX(0) - event.getX(1));
		int dy = (int) (event.getY(0) - event.getY(1));
		return (int) (Math.sqrt(dx * dx + dy * dy));
			}
	
}
