/*
 * Main screen: opens the same database as Content, hosts a navigation drawer with an animated
 * arrow indicator, and shows WebSite_CategoryBack as an expandable tree flattened into the list
 * arrTrades, which backs the ListView adapter. populateList loads the root rows. CellButtonClick
 * inserts a row's children right after it one level deeper, or removes them, and removeChilds
 * handles nested open rows. Typing in the search box swaps in matching leaf rows. CellTextClick
 * opens Content for a row with text. Leaving needs two back presses within 2 seconds, and
 * analytics are started and stopped with the activity.
 */
package ir.lormevel.resaleh;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import ir.lormevel.resaleh_a_adapter.My_Adapter;
import ir.lormevel.resaleh_a_db.DB;
import ir.lormevel.resaleh_a_entity.M_Entity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StartActivity extends Activity {

	public static final String DIR_SDCARD = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String DIR_DATABASE = DIR_SDCARD + "/Android/data/";
	public static String PACKAGE_NAME;

	
	 /**
	  * Child count of the row most recently expanded.
	  */
	 int cnt;
	  My_Adapter adapter;
	  public SQLiteDatabase sql;
	  TextView txtSearch;
	  DB db = new DB(this);
	  public Cursor cursor =null;
	  public Cursor cursorT = null;
	  public Cursor cursorY = null;
	  public Cursor cursorS=null;

	  /**
	   * Flat tree in display order. A row's index here is the tag on its cell views, and an open
	   * row's children sit directly after it.
	   */
	  ArrayList<M_Entity> arrTrades;
	  ListView mainList;
	  DrawerLayout drawer;
	  private DrawerArrowDrawable drawerArrowDrawable;
	  /**
	   * Last drawer slide fraction, passed to the arrow drawable.
	   */
	  private float offset;
	  private boolean flipped;

	  /**
	   * Set by the first back press and cleared by a timer 2000 ms later.
	   */
	  private boolean doubleBackToExitPressedOnce=false;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		File file = new File(DIR_DATABASE + PACKAGE_NAME + "/Resaleh");
		 file.mkdirs();
		 db.SetPackageName(PACKAGE_NAME);
		 db.CreateFile();
		 
		 try {
			db.CreateandOpenDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// One handle, opened here and reused by every query in this activity.
		sql=db.openDataBase();

		drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        final ImageView imageView = (ImageView)findViewById(R.id.drawer_indicator);
        final Resources resources = getResources();

        Fragment frag = new MenuMainFragment();
        android.app.FragmentManager fragmentManager = getFragmentManager();
        // Puts MenuMainFragment into the drawer's menu container.
        fragmentManager.beginTransaction().replace(R.id.menu_fragment, frag).commit();
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(resources.getColor(R.color.white));
        imageView.setImageDrawable(drawerArrowDrawable);
        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                offset = slideOffset;

                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                if (slideOffset >= .995) {
                    flipped = true;
                    drawerArrowDrawable.setFlip(flipped);
                } else if (slideOffset <= .005) {
                    flipped = false;
                    drawerArrowDrawable.setFlip(flipped);
                }

                // The arrow follows the slide fraction continuously; the flip changes only near
                // the two ends.
                drawerArrowDrawable.setParameter(offset);
            }

        });

        // The indicator toggles the drawer from the start edge.
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (drawer.isDrawerVisible(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
		
	    txtSearch=(TextView)findViewById(R.id.txtSearch);
	    txtSearch.addTextChangedListener(new TextWatcher() {
	        public void  onTextChanged(CharSequence value, int arg1, int arg2, int arg3) {

	          if(value.length()>0){
	        	  arrTrades.clear();
	        	  // The search text is bound as a parameter wrapped in % for a substring match,
	        	  // and only rows with childCount 0 are returned. They are built with level 0 and
	        	  // HasChild 0, so results show flat and are not expandable.
	        	  cursorS = sql.rawQuery("SELECT _id,tittle,comment,parentID FROM WebSite_CategoryBack WHERE childCount = 0 AND tittle LIKE ?", new String[]{"%" + value + "%"});
	              try {
	                  if (cursorS != null) {
	                     // Loop through all Results
	                      if (cursorS. moveToFirst()) {
	                          do {
	                              Integer _ID = cursorS.getInt(cursorS.getColumnIndex("_id"));
	                              String tittle= cursorS .getString(cursorS.getColumnIndex("tittle"));
	                              String comment = cursorS.getString(cursorS.getColumnIndex("comment"));
	                              Integer  parentID=cursorS.getInt(cursorS.getColumnIndex("parentID"));
	                              arrTrades.add(getEntity(_ID, tittle, comment, parentID, 0, 0,0));
	                          } while (cursorS .moveToNext());
	                      }
	                  }
	              } catch (Exception e) {
	              } finally {
	                   cursorS.close();
	              }
	              try {
		            	  // A new adapter is set instead of notifying the old one.
		            	  adapter =new My_Adapter(StartActivity.this, R.id.row_cell_text_multilevel, arrTrades);

		            	  mainList.setAdapter(adapter);
		              }catch (Exception ex) {
	             	   Log.d(" populateList Exception", "" + ex.getMessage());
	              }
	          }else if (value.length()==0){
	        	  // Clearing the box restores the root level.
	        	  populateList();
	          }
	      }
	      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	      }
	      public void afterTextChanged(Editable arg0) {
	      }
	  }); 
        
	  mainList=(ListView)findViewById(R.id.currentpending_list);

	  arrTrades = new ArrayList<M_Entity>();

	}
	@Override
	protected void onResume() {

	// Loads only when the list is empty, so coming back from Content keeps the current expansion.
	if (arrTrades.size()==0){
	populateList();
	}
	super.onResume();

	}
	  /**
	   * Every row starts closed.
	   */
	  public   M_Entity getEntity( int _ID,String tittle,String comment,int parentID,int childCount,int level,int haschild){

			  M_Entity E=new M_Entity();
			  E._ID =_ID;
			  E._Title = tittle;
			  E._comment=comment;
			  E._parentID=parentID;
			  E._childCount=childCount;
			  E.isOpened=false;
			  E.level=level;
			  E.HasChild=haschild;
			  return E;
			  }
			                                                          
	  public void populateList() {

	                   arrTrades.clear();
	                   // Root rows have parentID 0. The correlated subquery counts each row's
	                   // direct children as childCount, which collapse later uses to know how many
	                   // rows to remove. Every root is marked HasChild 1 whatever its count.
	                   cursor = sql.rawQuery("SELECT _id,tittle,comment,parentID,(SELECT COUNT (*) FROM WebSite_CategoryBack b WHERE b.parentID = a._id) as childCount  FROM WebSite_CategoryBack a WHERE a.parentID = 0", null);

	              try {
	                  if (cursor != null) {
	                     // Loop through all Results
	                      if (cursor. moveToFirst()) {
	                          do {
	                              Integer _ID = cursor.getInt(cursor.getColumnIndex("_id"));
	                              String tittle= cursor.getString(cursor.getColumnIndex("tittle"));
	                              String comment = cursor.getString(cursor.getColumnIndex("comment"));
	                              Integer  parentID=cursor.getInt(cursor.getColumnIndex("parentID"));
	                              Integer childCount = cursor.getInt(cursor.getColumnIndex("childCount"));
	                              arrTrades.add( getEntity(_ID, tittle, comment, parentID, childCount, 0,1));

	                          } while (cursor.moveToNext());
	                      }
	                  }
	              } catch (Exception e) {

	              } finally {
	                  cursor.close();
	              }
	              try {
	            	  adapter =new My_Adapter(StartActivity.this, R.id.row_cell_text_multilevel, arrTrades);

	            	  mainList.setAdapter(adapter);
	              }catch (Exception ex) {
	            	   Log.d(" populateList Exception", "" + ex.getMessage());
	              }
		}

	 public void CellButtonClick (View v){
		  try{
		   ImageView b = (ImageView) v;

		   // The tag holds the row's position in arrTrades.
		   int index   = (Integer)b.getTag();
		   int addindex = index + 1;
		   int _IDs=arrTrades.get(index)._ID;

		   // Fetches the direct children of the tapped row together with each child's own child
		   // count.
		   cursorT= sql.rawQuery("SELECT _id,tittle,comment,parentID ,(SELECT COUNT (*) FROM WebSite_CategoryBack b WHERE b.parentID = a._id) as My_childCounts FROM WebSite_CategoryBack a WHERE parentID = " +_IDs, null);

		   if (!(arrTrades.get(index).isOpened))  {
		    cnt=cursorT.getCount();
		    if (cnt>0) {
		     b.setImageResource(R.drawable.openfolder);
		     int PLevel=arrTrades.get(index).level+1;
		     M_Entity temp []  = new M_Entity [cnt];
				arrTrades.get(index).isOpened = true;
		    int i = 0;
		    int c=0;
			  try {
				   if (cursorT != null) {
					  // Loop through all Results
					   if (cursorT.moveToFirst()) {
						   do {
							   Integer _ID = cursorT.getInt(cursorT.getColumnIndex("_id"));
							   String tittle= cursorT.getString(cursorT.getColumnIndex("tittle"));
							   String comment = cursorT.getString(cursorT.getColumnIndex("comment"));
							   Integer  parentID=cursorT.getInt(cursorT.getColumnIndex("parentID"));
							   Integer childCount = cursorT.getInt(cursorT.getColumnIndex("My_childCounts"));
							   // HasChild is 1 only for a child that has children of its own.
							   if (childCount>0){
								   temp[i]=  getEntity(_ID, tittle, comment, parentID, childCount, PLevel,1);
							   }
							   else {
								   temp[i] =  getEntity(_ID, tittle, comment, parentID, childCount, PLevel,0); 
							   }
							   
							   i++;
								// addindex grows after each insert, so children keep query order
								// right below the parent. Example: parent at 2 with 3 children
								// puts them at 3, 4 and 5.
								arrTrades.add(addindex,temp[c]);
								c=c+1;
								addindex=addindex+1;
								arrTrades.get(index).isOpened = true;

						   } while (cursorT.moveToNext());
					   }
					}
			   } catch (Exception ex) {

			   } finally {
					cursorT.close();
			   	}
		   } else {
			// No children: only the cursor is closed and the row stays closed.
			cursorT.close();
		   }
		  }
		  else {
			 cursorT.close();
	    	 b.setImageResource(R.drawable.folder);
			 arrTrades.get(index).isOpened = false;
			 int removeindex = index+1;
		int x=0;

	  // Removes _childCount rows at index+1. Each removal shifts the next child into that slot,
	  // and an open child first has its own descendants removed.
	  for ( x=0;x<arrTrades.get(index)._childCount;x++)
	   {
	      	if (arrTrades.get(removeindex).isOpened) {
	       		removeChilds(removeindex);
	       	}
	    	arrTrades.remove(removeindex);
			}
		   }
		  // The list changed in place, so the existing adapter is notified.
		  adapter.notifyDataSetChanged();

		  }
		  catch(Exception ex){
			  	adapter.notifyDataSetChanged(); 
				Log.d("Error=", "" + ex.getMessage());
			  }
		 }

	 public void CellTextClick(View v){
		 try{
	      TextView txt=(TextView)v;
	      int index = (Integer)txt.getTag();
	      String _comment=arrTrades.get(index)._comment;
	      // Only rows with non-empty text open Content. A null comment throws inside the try and
	      // is ignored, so nothing opens.
	      if (_comment.length()>0){
	    	  Intent intent = new Intent(getBaseContext(), Content.class);
	    	  // These are the extras Content reads in onCreate.
	    	  intent.putExtra("CONTENT", _comment);
	    	  intent.putExtra("ID", arrTrades.get(index)._ID);
	    	  intent.putExtra("TITLE", arrTrades.get(index)._Title);

	    	  this.startActivity(intent);

	      }
	      

	 }catch (Exception ex) {
	 
	 }
	}

	 /**
	  * Depth-first: an open child's subtree is removed before the child. Example: row 5 with two
	  * children, the second open with one child of its own: row 6 is removed, then row 7's child
	  * at 8, then row 7, which has shifted into slot 6.
	  */
	 public void removeChilds(int index){
	  try {
	  int removeindex=index+1;
	   int childCount=arrTrades.get(index)._childCount;
	   int i = 0;
	   for (i = 0; i < childCount; ++i) {
	   if (arrTrades.get(removeindex).isOpened) {
	    removeChilds(removeindex);
	   }
	   arrTrades.remove(removeindex);
	   }
	  } catch (Exception ex) {
		  Log.d("Errro=", "" + ex.getMessage());
	  }
	 }
	
	 @Override
	public void onBackPressed(){
		 // An open drawer takes the back press before the exit logic.
		 if (drawer.isDrawerVisible(Gravity.START)) {
			  drawer.closeDrawer(Gravity.START);
			 } 
		 else {
		 if (doubleBackToExitPressedOnce) {
	        finish();
	        super.onBackPressed();
	        return;
	    }

	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, getResources().getString(R.string.exit_message), Toast.LENGTH_SHORT).show();

	    // Resets the flag after 2000 ms, so only a second press within that window exits.
	    new Handler().postDelayed(new Runnable() {

	        @Override
	        public void run() {
	            doubleBackToExitPressedOnce=false;                       
	        }
	    }, 2000);
		}
	}
	 @Override
	 protected void onPause() {
	     // The drawer is closed whenever the activity pauses.
	     if (drawer.isDrawerVisible(Gravity.START)) {
			  drawer.closeDrawer(Gravity.START);
			 }
	            super.onPause();


	    }
	 @Override
		protected void onStart() {
			super.onStart();
			// Paired with activityStop in onStop.
			EasyTracker.getInstance(this).activityStart(this); 
			
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);

		}
}
