/*
 * Provides a fluent builder that fills a widget's RemoteViews: an optional header and an "empty
 * state" body. Callers set text, icon, refresh mode and click intents in any order, then call
 * createEmptyWidget, or setupWidgetHeader on their own views. Plain Intents passed in are wrapped
 * into PendingIntents at the point they are attached. Text fields default to empty strings, and
 * each click target is only wired when its intent is non-null.
 */
package com.bellenor.cd.app.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cz.cd.mujvlak.an.R;

public class AppWidgetProviderBase extends AppWidgetProvider {

	/**
	 * All fields default to hidden header, no icon, empty texts, refresh mode 0 (no button, no
	 * progress) and no click targets.
	 */
	protected static class WidgetBuilder {
		private final Context context;
		private boolean showHeader;
		private PendingIntent onClickIntent;
		private int ridIcon;
		private CharSequence title = "";
		private CharSequence subtitle = "";
		/**
		 * 1 shows the refresh button, 2 shows the progress bar instead, and any other value hides
		 * both.
		 */
		private int btnRefreshMode;
		private CharSequence textEmpty = "";
		private boolean textEmptyRedColor = false;
		private CharSequence btnEmpty = "";
		/**
		 * Both intents are stored raw and wrapped later. The refresh intent becomes a broadcast
		 * PendingIntent and the empty-button intent an activity PendingIntent.
		 */
		private Intent onBtnRefreshClickIntent;
		private Intent onBtnEmptyClickIntent;
	
		public WidgetBuilder(Context context) {
			this.context = context;
		}
		
		public WidgetBuilder setShowHeader(boolean showHeader) {
			this.showHeader = showHeader;
			return this;
		}
		public WidgetBuilder setOnClickIntent(PendingIntent onClickIntent) {
			this.onClickIntent = onClickIntent;
			return this;
		}
		public WidgetBuilder setRidIcon(int ridIcon) {
			this.ridIcon = ridIcon;
			return this;
		}
		public WidgetBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}
		public WidgetBuilder setSubtitle(CharSequence subtitle) {
			this.subtitle = subtitle;
			return this;
		}
		public WidgetBuilder setBtnRefreshMode(int btnRefreshMode) {
			this.btnRefreshMode = btnRefreshMode;
			return this;
		}
		public WidgetBuilder setTextEmpty(CharSequence textEmpty) {
			this.textEmpty = textEmpty;
			return this;
		}
		public WidgetBuilder setTextEmptyRedColor(boolean textEmptyRedColor) {
			this.textEmptyRedColor = textEmptyRedColor;
			return this;
		}
		public WidgetBuilder setOnBtnEmptyClickIntent(Intent onBtnEmptyClickIntent) {
			this.onBtnEmptyClickIntent = onBtnEmptyClickIntent;
			return this;
		}
	
		public WidgetBuilder setOnBtnRefreshClickIntent(Intent onBtnRefreshClickIntent) {
			this.onBtnRefreshClickIntent = onBtnRefreshClickIntent;
			return this;
		}
		/**
		 * Unlike the PendingIntent overload, this wraps the intent immediately as an activity
		 * launch with request code 0.
		 */
		public WidgetBuilder setOnClickIntent(Intent onClickIntent) {
			this.onClickIntent = PendingIntent.getActivity(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			return this;
		}
	
		public WidgetBuilder setTitle(int ridTitle) {
			this.title = context.getText(ridTitle);
			return this;
		}
	
		public WidgetBuilder setSubtitle(int ridSubtitle) {
			this.subtitle = context.getText(ridSubtitle);
			return this;
		}
	
		public WidgetBuilder setTextEmpty(int rid_txt_empty) {
			this.textEmpty = context.getText(rid_txt_empty);
			return this;
		}
	
		public WidgetBuilder setBtnEmpty(int ridBtnEmptyText) {
			this.btnEmpty = context.getText(ridBtnEmptyText);
			return this;
		}
		
		public RemoteViews createEmptyWidget() {
			int emptyLayoutId = R.layout.empty_appwidget;
			return createEmptyWidget(emptyLayoutId);
		}
		
		/**
		 * The given layout must contain the header views plus txt_empty and btn_empty, since all
		 * of them are addressed by id.
		 */
		public RemoteViews createEmptyWidget(int emptyLayoutId) {
			RemoteViews views = new RemoteViews(context.getPackageName(), emptyLayoutId);
			
			setupWidgetHeader(views);

			views.setTextViewText(R.id.txt_empty, this.textEmpty);
			// Red uses the train_restriction colour, otherwise text_secondary.
			views.setTextColor(R.id.txt_empty, context.getResources().getColor(this.textEmptyRedColor ? R.color.train_restriction : R.color.text_secondary));
			// The button needs both a label and a target. If either is missing it is hidden rather
			// than shown inert.
			if (TextUtils.isEmpty(this.btnEmpty) || this.onBtnEmptyClickIntent == null) {
				views.setViewVisibility(R.id.btn_empty, View.GONE);
			}
			else {
				views.setViewVisibility(R.id.btn_empty, View.VISIBLE);
				views.setTextViewText(R.id.btn_empty, this.btnEmpty);
				
				views.setOnClickPendingIntent(
						R.id.btn_empty, 
						PendingIntent.getActivity(context, 0, this.onBtnEmptyClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			
			return views;
		}
		
		/**
		 * When the header is hidden, the icon, texts and refresh views are left untouched.
		 */
		public void setupWidgetHeader(RemoteViews views) {
			if (showHeader) {
				views.setViewVisibility(R.id.root_header, View.VISIBLE);
				
				if (onClickIntent != null) {
					views.setOnClickPendingIntent(R.id.root_header, onClickIntent);
				}
				
				views.setImageViewResource(R.id.icon, ridIcon);
				views.setTextViewText(R.id.txt_title, this.title);
				views.setTextViewText(R.id.txt_subtitle, this.subtitle);
				views.setViewVisibility(R.id.btn_refresh, this.btnRefreshMode == 1 ? View.VISIBLE : View.GONE);
				views.setViewVisibility(R.id.root_progress_bar, this.btnRefreshMode == 2 ? View.VISIBLE : View.GONE);
				// A refresh intent is ignored unless mode 1 makes the button visible. For example,
				// mode 2 shows only the progress bar and attaches no click handler.
				if (btnRefreshMode == 1 && this.onBtnRefreshClickIntent != null) {
					views.setOnClickPendingIntent(
							R.id.btn_refresh, 
							PendingIntent.getBroadcast(context, 0, this.onBtnRefreshClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
			}
			else {
				views.setViewVisibility(R.id.root_header, View.GONE);
			}
		}
	
	}
	
}
