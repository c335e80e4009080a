package com.selberix.mopho.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Photo;
import com.selberix.mopho.models.Place;
import com.selberix.mopho.models.User;

import java.util.List;

/**
 * Shows one photo at a time from getPhotoStream(). All UI work runs through the handler below, and
 * each message number is one step of the load chain.
 */
public class PhotoBrowserActivity extends MophoBaseActivity {

	private ImageView bigpic;
	
	private TextView usertext,placetext,caption,agostring;
	private Button comment,heart,heartfilled;
	private ImageButton left,right;
	private ImageView userimage;
	
	private List<Photo> photos;
	private MophoClient mophoClient;
	private Handler handler;
	private int currentIndex;
	protected Bitmap noperson;
	protected Bitmap nopic;
	protected ProgressSpinnerHandler spinHandler;
	protected Toast updateToast;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photobrowser);
		
		// Defaults to the first photo. The index is not range-checked here; an out-of-range value
		// makes every handler message return early.
		currentIndex=getIntent().getIntExtra("index", 0);
		
		usertext = (TextView) findViewById(R.id.username);
		placetext = (TextView) findViewById(R.id.placename);
		bigpic = (ImageView) findViewById(R.id.bigpic);
		left = (ImageButton) findViewById(R.id.left);
		right = (ImageButton) findViewById(R.id.right);
		heart = (Button) findViewById(R.id.hearts);
		heartfilled = (Button) findViewById(R.id.heartsfilled);
		comment = (Button) findViewById(R.id.comments);
		caption = (TextView) findViewById(R.id.caption);
		userimage = (ImageView) findViewById(R.id.userimage);
		agostring = (TextView) findViewById(R.id.agostring);
		
		mophoClient = getMopho().getMophoClient();
		
		spinHandler = new ProgressSpinnerHandler(this);
		updateToast = getMopho().getUpdateToast();
		
		// Message chain: STARTING wires the buttons and sends LOADDETAILS, which fetches the photo
		// detail off the UI thread and sends SHOWCURRENT. That fills in the text and sends LOADBIG
		// after 250 ms, which loads the large image and sends SPINHIDE after 200 ms. SETLIKE likes
		// the photo and restarts at STARTING. ERROR reports a failed SETLIKE or LOADDETAILS.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// The stream is re-read on every message, so a reload picks up new data. The index
				// is read once, so the closures below keep the photo that was current when the
				// message ran.
				photos = getPhotoStream();
				final int index = currentIndex;
				final Photo photo;
				// This throws if the stream has shrunk below currentIndex. The message is then
				// dropped rather than crashing the handler.
				try{
					photo= photos.get(index);
				}catch (RuntimeException e)
				{
					Log.e("!!!", "photobrowser handler straggling");
					return;
				}
				switch(msg.what) {
				
				case(MophoMsg.STARTING):{//set up the listeners, then load the current photo
					
					spinHandler.show();
					comment.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),CommentsActivity.class);
							// Uses currentIndex at click time, not the photo captured when the
							// listener was set.
							i.putExtra("photojson", Photo.toJson(photos.get(currentIndex)));
							startActivityForResult(i,0);
						}
					});
					left.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Both arrow checks keep currentIndex within 0..size-1.
							if(currentIndex>0) {
								currentIndex--;
								handler.sendEmptyMessage(MophoMsg.LOADDETAILS);
							}
						}
					
					});
					right.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(currentIndex<photos.size()-1) {
								currentIndex++;
								handler.sendEmptyMessage(MophoMsg.LOADDETAILS);
							}
						}
					
					});
					
					heart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(MophoMsg.SETLIKE);
						}
						
					}); 
					// This is the handler's own sendEmptyMessage, so LOADDETAILS runs next on the same
					// queue.
					sendEmptyMessage(MophoMsg.LOADDETAILS);
				}break;
				

				case(MophoMsg.SHOWCURRENT):{//download and update the large image and other text.
					bigpic.setTag(photo.getImageURL());
		
					applyUIstate();
					getMopho().linkify(usertext,new ClickableSpan() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), UserDetailActivity.class);
							i.putExtra("userid", photo.getUser().getId());
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            	startActivity(i);
						}
					});
					getMopho().linkify(placetext, new ClickableSpan() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), PlaceDetailActivity.class);
			            	i.putExtra("placejson", Place.toJson(photo.getPlace()));
		            		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            	startActivity(i);
						}
					});
					spinHandler.update();
					sendEmptyMessageDelayed(MophoMsg.LOADBIG, 250);
					
				}break;
				case(MophoMsg.SETLIKE):{//mark the photo as liked on the server, then locally; called from the heart button

					//Background the server-side call
					new Thread() {
						public void run() {
							try {
								mophoClient.setLike(photo);
								photo.getLikes().setYou(true);
								sendEmptyMessage(MophoMsg.STARTING);
							} catch (MophoApiException e) {
								e.printStackTrace();
								sendEmptyMessage(MophoMsg.ERROR);
							}
						}
					}.start();
				}break;
				case(MophoMsg.LOADDETAILS):{//set this image on view from photo (called from onClick of previous an next)
					spinHandler.show();
					System.gc();
					//load the user image and the photo thumbnail lazily
					URLImageLoader.getBitmapLazy(photo.getUser().getPicUrl(), noperson, userimage);
					URLImageLoader.getBitmapLazy(photo.getThumbnailURL(), nopic, bigpic);
				
					new Thread() {
						public void run() {
							try {
									// The detail fields are copied into the Photo held in the
									// list, so later messages and revisits see them. If the call
									// fails, ERROR reports it and the chain stops here.
									Photo p2 = mophoClient.getPhotoDetail(photo);
									spinHandler.update();
									photo.setCaption(p2.getCaption());
									photo.setImageURL(p2.getImageURL());
									photo.setUser(p2.getUser());
									photo.setPlace(p2.getPlace());
									
									sendEmptyMessage(MophoMsg.SHOWCURRENT);
							} catch (MophoApiException e) {
								e.printStackTrace();
								sendEmptyMessage(MophoMsg.ERROR);
							}
						}
					}.start();
				}break;
				case(MophoMsg.LOADBIG):{//download background image high-res lazily
					URLImageLoader.getBitmapLazyLarge(photo.getImageURL(), nopic, bigpic);
					sendEmptyMessageDelayed(MophoMsg.SPINHIDE, 200);
				}break;
				case(MophoMsg.SPINHIDE):{//turn off progress spinner
					spinHandler.hide();
				}break;
				case(MophoMsg.ERROR):{//a request failed
					spinHandler.hide();
					getMopho().getErrorToast().show();
				}break;
				}
			}
		};
		handler.sendEmptyMessage(MophoMsg.STARTING);
	}
	
	//update UI colors and text from currentIndex
	public void applyUIstate() {

		// Alpha 50 dims an arrow at either end of the stream; 255 is fully opaque.
		if(currentIndex==photos.size()-1) {
			right.setAlpha(50);
		}else {
			right.setAlpha(255);
		}
		if(currentIndex==0) {
			left.setAlpha(50);
		}else {
			left.setAlpha(255);
		}
		
		if(photos.get(currentIndex).getLikes().isYou()) {
			heart.setVisibility(View.GONE);
			heartfilled.setVisibility(View.VISIBLE);
		}else {
			heartfilled.setVisibility(View.GONE);
			heart.setVisibility(View.VISIBLE);
		}
		
		if(photos.get(currentIndex).getCommentCount()>0) {
			comment.setText(photos.get(currentIndex).getCommentCount()+" Comments");
		}else {
			comment.setText("0 Comments");
		}
		Photo photo=photos.get(currentIndex);
		User user=photo.getUser();
		
		agostring.setText(photo.getAgoString());
		usertext.setText(user.getName());
		caption.setText(photo.getCaption());
		placetext.setText(photo.getPlace().getName());
	}
	

	/** Reacts to the data at getPhotoStream() getting new data. For photoBrowser this woud be refreshing of the attached comments/likes */
	@Override
	protected void reload() {
		// Restarts the whole chain from STARTING so the likes and comment count are redrawn.
		handler.sendEmptyMessage(MophoMsg.STARTING);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
	}
}
