/*
 * Stand-in for the Facebook Connect library's login button (a sign-in service, not rebuilt here):
 * a click signs the stand-in account of FBSession in at once.
 */
package com.codecarpet.fbconnect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class FBLoginButton extends Button {
	public enum FBLoginButtonStyle {
		FBLoginButtonStyleWide
	}

	private FBSession session;

	public FBLoginButton(Context context) {
		this(context, null);
	}

	public FBLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Connect");
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				session.login(getContext());
			}
		});
	}

	public void setStyle(FBLoginButtonStyle style) {
		setText("Connect with Facebook");
	}

	public void setSession(FBSession session) {
		this.session = session;
	}
}
