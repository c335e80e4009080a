/*
 * Displays a photo's thumbnail, user, place, caption and age above its comment list, and lets the
 * user post a comment from the text field. onCreate wires the views and builds commentsHandler;
 * onResume and reload both send START, so the header is refilled and the comments fetched again
 * each time the screen returns. START and POST each run their network call on a new thread, and
 * that thread reports back by sending LOADED, with a list or a single Comment, or ERROR to the
 * same handler. After every LOADED the adapter is rebuilt over the comments field.
 */
package com.selberix.mopho.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selberix.mopho.api.CommentsApiResult;
import com.selberix.mopho.api.MophoApiException;
import com.selberix.mopho.api.MophoClient;
import com.selberix.mopho.constants.MophoMsg;
import com.selberix.mopho.misc.URLImageLoader;
import com.selberix.mopho.models.Comment;
import com.selberix.mopho.models.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one photo, passed as JSON under "photojson", with its comments and a box for adding one.
 * All UI changes go through commentsHandler. START reloads, POST posts the typed text,
 * LOADED rebinds the list and ERROR shows the error toast.
 */
public class CommentsActivity extends MophoBaseActivity {
	
	private List<Comment> comments;
	private ListView commentList;
	private Photo photo;
	private Handler commentsHandler;
	private MophoClient mophoClient;
	private EditText commentedit;
	
	private ImageView thumb;
	private TextView username;
	private TextView placename;
	private TextView caption;
	private TextView agostring;
	
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so commentsHandler
		// must already be built by then.
		commentsHandler.sendEmptyMessage(MophoMsg.START);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commentsactivity);
        
        String photojson = getIntent().getStringExtra("photojson");
        mophoClient = getMopho().getMophoClient();
        setNetworkProgressHandler(new ProgressSpinnerHandler(CommentsActivity.this));
        
        comments = new ArrayList<Comment>();
        commentList = (ListView ) findViewById(R.id.commentlist);
        commentList.setAdapter(new CommentAdaptor(this, R.layout.commentrow, comments));
        
        commentedit = (EditText) findViewById(R.id.commentedit);
    	
        thumb = (ImageView) findViewById(R.id.userimage);
        username = (TextView) findViewById(R.id.username);
        placename  = (TextView) findViewById(R.id.placename);
        caption = (TextView) findViewById(R.id.caption);
        agostring= (TextView) findViewById(R.id.agostring);
        
        // Must be set before the first START, which reads the thumbnail URL, user, place, caption
        // and age from it.
        photo = MophoBaseActivity.getMopho().getGson().fromJson(photojson, Photo.class);
        
        commentedit.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(commentedit, 0);
				// Returning true consumes the touch, so the field's own touch handling does not
				// run and the soft keyboard is opened here instead.
				return true;
			}});
        commentedit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the key-up of Enter posts; an editor action that arrives without a KeyEvent
				// (event is null) does nothing, and true is returned either way, so every action
				// is consumed.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(commentedit.getWindowToken(), 0);
					commentsHandler.sendEmptyMessage(MophoMsg.POST);
				}return true;
			}});
        
        // Built after the two listeners above; they read commentsHandler only when they fire,
        // which happens after onCreate has assigned it.
        commentsHandler = new Handler(){
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		switch(msg.what){
        			case MophoMsg.LOADED:
        				// The fetched list or the posted comment comes in the message, so the list
        				// is only changed here on the UI thread.
        				if(msg.obj instanceof Comment)
        					comments.add((Comment) msg.obj);
        				else
        					comments = (List<Comment>) msg.obj;
        				commentList.setAdapter(new CommentAdaptor(CommentsActivity.this, R.layout.commentrow, comments));
        				break;
        			case MophoMsg.START:
        				// Shows an empty list while the fetch runs; the comments field itself
        				// keeps its old contents until LOADED replaces it.
        				commentList.setAdapter(new CommentAdaptor(CommentsActivity.this, R.layout.commentrow, new ArrayList<Comment>()));
        				URLImageLoader.getBitmapLazy(photo.getThumbnailURL(), null, thumb);
        			    username.setText(photo.getUser().getName());
        			    placename.setText(photo.getPlace().getName());
        			    caption.setText(photo.getCaption());
        			    agostring.setText(photo.getAgoString());
        				
        				// get comments
        				new Thread(){
        		    		public void run() {
        						try {
        							// sendMessage and obtainMessage here resolve to the enclosing
        							// Handler, since Thread has no such methods, so the result is
        							// handled back on the handler's own thread.
        							final CommentsApiResult car = mophoClient.recentComments(photo);
        			    			// The list is replaced rather than refilled, so LOADED
        			    			// must build a new adapter over it.
        			    			sendMessage(obtainMessage(MophoMsg.LOADED, car.getComments()));
        						} catch (MophoApiException e) {
        							e.printStackTrace();
        							sendEmptyMessage(MophoMsg.ERROR);
        						}
        					}
        		    	}.start();
        		    	break;
        			case MophoMsg.POST:
        				String thecomment = commentedit.getText().toString();
        				// An empty field posts nothing and starts no thread.
        				if(thecomment != null && !thecomment.equals("")){
        					// Copied to a final local so the anonymous Thread can capture it; the
        					// field is cleared at the end of this case, after the text has been
        					// taken.
        					final String tc = thecomment;
        					new Thread(){
	        		    		public void run() {
	        						try {
	        							// An anonymous subclass whose initializer sets only the
	        							// text; this same object is sent with LOADED and appended
	        							// to the list.
	        							Comment comment = new Comment(){
	        								{
	        									setComment(tc);
	        								}
	        							};
	        							mophoClient.publishComment(photo, comment);
	        			    			sendMessage(obtainMessage(MophoMsg.LOADED, comment));
	        						} catch (MophoApiException e) {
	        							e.printStackTrace();
	        							sendEmptyMessage(MophoMsg.ERROR);
	        						}
	        					}
	        		    	}.start();
        					commentedit.setText("");
        				}
        				break;
        			case MophoMsg.ERROR:
        				getMopho().getErrorToast().show();
        				break;
        		}
        	}
        };
    }
    /**
     * ArrayAdapter over the list it is given; getView fills one commentrow view per comment,
     * reusing a recycled row when one is passed in.
     */
    private class CommentAdaptor extends ArrayAdapter<Comment> {

    	private List<Comment> comments;
    	
		public CommentAdaptor(Context context, int textViewResourceId,
				List<Comment> objects) {
			super(context, textViewResourceId, objects);
			comments = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.commentrow, null);
			}
			final Comment c = comments.get(position);
			
			TextView text = (TextView) v.findViewById(R.id.commenttext);
			TextView user = (TextView) v.findViewById(R.id.usernametext);
			TextView time = (TextView) v.findViewById(R.id.timetext);
			
			if(text != null){
				text.setText(c.getComment());
			}

			// Falls back to "unknown user" when the comment's user has no name.
			String username = c.getUser().getName();
			if(username == null)
				username = "unknown user";
			
			if(user != null){
				user.setText(username);
				// Tapping the name opens UserDetailActivity for that user's id;
				// FLAG_ACTIVITY_CLEAR_TOP returns to an instance already in the task, closing the
				// activities above it, instead of stacking another one.
				user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(CommentsActivity.this, UserDetailActivity.class);
						i.putExtra("userid", c.getUser().getId());
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
			}
			// The age text is set only when the comment carries a time.
			if((time != null) && (c.getTime() != null)){
				time.setText(c.getAgoString());
			}
			return v;
			
		}
    	
    }

	/**
	 * Same as a resume: shows an empty list, refills the header and fetches the comments again.
	 */
	@Override
	protected void reload() {
		commentsHandler.sendEmptyMessage(MophoMsg.START);
	}
	
	
}
