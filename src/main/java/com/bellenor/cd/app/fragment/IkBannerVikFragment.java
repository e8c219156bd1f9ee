/*
 * Shows a clickable banner whose image slides in and out through a looping sequence of frames
 * while the fragment is started. setIkBannerAnimationVisible builds the AnimatorSet, deferring
 * until fragments can be committed and until the image has a width. isStarted and bannerIsSetup
 * coordinate that work with onStart and onStop: onStop ends the set and its end listener then
 * declines to loop, while onStart discards a set built earlier and builds a fresh one. A click
 * acts only for a logged-in user without a VIK or OIK card. For that user it opens the profile
 * when the "gotoProfile" argument is true, and the VIK editor otherwise.
 */
package com.bellenor.cd.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.IkEditVikActivity;
import com.bellenor.cd.app.activity.ProfileActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.fragment.BaseFragment;

import cz.cd.mujvlak.an.R;

public class IkBannerVikFragment extends BaseFragment {
	/**
	 * Marks a fragment that hosts the banner. The banner asks nothing of its owner: a click opens
	 * the profile or the VIK editor itself.
	 */
	public interface IIkBannerVikFragmentOwner {
	}

	/**
	 * Mirrors onStart and onStop; it gates both the first start of the sequence and each loop.
	 */
	private boolean isStarted = false;
	/**
	 * True once the runnable has built the sequence; it blocks a second build and tells onStart
	 * that a built set must be replaced.
	 */
	private boolean bannerIsSetup = false;
	
	private View rootIkBanner;
	private ImageView imgIkBanner;
	private AnimatorSet ikBannerAnim;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ik_banner_vik, container, false);
		rootIkBanner = root.findViewById(R.id.root_ik_banner);
		imgIkBanner = (ImageView)root.findViewById(R.id.img_ik_banner);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getOwner();
		
		rootIkBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (GlobalContext.get().getCommonDb().getLoginInfo() != null) {
	           		IpwsSessionAndLogin$IpwsUserAccountIKList ikList = GlobalContext.get().getCommonDb().getIkList();
	           		if (ikList == null || ikList.tryFindVikOrOik() == null) {
	           			if (getArguments() != null && getArguments().getBoolean("gotoProfile")) {
	           				startActivity(ProfileActivity.createIntent(view.getContext(), 0));
	           			} else {
	           				startActivity(IkEditVikActivity.createIntent(view.getContext(), null));
	           			}
	           		}
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		isStarted = true;
		// A set built earlier is cancelled and rebuilt, so after a restart the sequence begins
		// again with its 500 ms initial delay.
		if (ikBannerAnim != null && bannerIsSetup) {
			ikBannerAnim.cancel();
			ikBannerAnim = null;
			bannerIsSetup = false;
			setIkBannerAnimationVisible(true);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cleared before end() is called, because end() fires onAnimationEnd synchronously and the
		// listener must see the fragment as stopped so it does not loop.
		isStarted = false;
		if (ikBannerAnim != null) {
			ikBannerAnim.end();
		}
	}
	
	public void setIkBannerAnimationVisible(final boolean visible) {
		// Until fragments can be committed, the call is queued with the same flag and retried
		// later.
		if (!isReadyToCommitFragments()) {
			addPendingTask(new Runnable() {
				@Override
				public void run() {
					setIkBannerAnimationVisible(visible);
				}
			});
			return;
		}
		
		if (visible) { 
			// A set that is running, including one still in its start delay, is left alone so the
			// sequence does not restart midway.
			if (ikBannerAnim != null && ikBannerAnim.isStarted()) {
				return;
			}
						
			ikBannerAnim = new AnimatorSet();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// The build is skipped if hiding cleared the set, if it was already built, or
					// if it is already running.
					if (ikBannerAnim == null || bannerIsSetup || ikBannerAnim.isStarted() || imgIkBanner.getWidth() < 0) {
						return;
					}
					
					final int w = imgIkBanner.getWidth();
					imgIkBanner.setImageResource(R.drawable.ik_banner_frame_1);
					// The image starts off to the right by its own width; with w = 300 it sits at
					// 300 and slides to 0.
					imgIkBanner.setTranslationX(w);
					imgIkBanner.setScaleX(1.0f);
					imgIkBanner.setScaleY(1.0f);					
								
					ObjectAnimator frame1Anim = createAnim1(w, R.drawable.ik_banner_frame_1);
					frame1Anim.setStartDelay(500);
					ObjectAnimator frame5aAnim = ObjectAnimator.ofFloat(imgIkBanner, View.SCALE_X, 1.0f, 1.2f, 1.0f);
					ObjectAnimator frame5bAnim = ObjectAnimator.ofFloat(imgIkBanner, View.SCALE_Y, 1.0f, 1.2f, 1.0f);
					AnimatorSet frame5Anim = new AnimatorSet();
					frame5Anim.playTogether(frame5aAnim, frame5bAnim);
					frame5Anim.setDuration(300);
					// One cycle lasts 10000 ms: frame 1 enters after 500 ms, each exit waits 2000
					// ms, and each slide takes 150 ms. Frame 4 pulses to 1.2 scale over 300 ms
					// before the last exit. So 650 + 4 × 2150 + 3 × 150 + 300 = 10000.
					ikBannerAnim.playSequentially(frame1Anim, 
												  createAnim2(w, true), 
												  createAnim1(w, R.drawable.ik_banner_frame_2),
												  createAnim2(w, true), 
												  createAnim1(w, R.drawable.ik_banner_frame_3), 
												  createAnim2(w, true), 
												  createAnim1(w, R.drawable.ik_banner_frame_4),
												  frame5Anim, 
												  createAnim2(w, true));
					
					
					// restart the whole sequence (without the initial delay) while the fragment is started
					ikBannerAnim.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (!isStarted || ikBannerAnim == null) {
								return;
							}
							// The restart is posted, and the state is checked again when it runs,
							// since the fragment may be stopped or the banner hidden in between.
							imgIkBanner.post(new Runnable() {
								@Override
								public void run() {
									if (!isStarted || ikBannerAnim == null || ikBannerAnim.isStarted()) {
										return;
									}
									// Loops skip the 500 ms delay, so later cycles last 9500 ms.
									// The last step leaves the image at -w, so position and scale
									// are reset first.
									frame1Anim.setStartDelay(0);
									imgIkBanner.setTranslationX(w);
									imgIkBanner.setScaleX(1.0f);
									imgIkBanner.setScaleY(1.0f);
									
									ikBannerAnim.start();
								}
							});
						}
					});
					// Marked built even when not started; onStart then sees a built set and
					// rebuilds it.
					bannerIsSetup = true;
					if (isStarted) {
						ikBannerAnim.start();
					}
				}
				
				private ObjectAnimator createAnim1(final int w, final int imgRid) {
					// The frame image is swapped when the slide starts, so each new frame is the
					// one entering.
					ObjectAnimator result = ObjectAnimator.ofFloat(imgIkBanner, View.TRANSLATION_X, w, 0);
					result.setInterpolator(new DecelerateInterpolator());
					result.setDuration(150);
					result.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							imgIkBanner.setImageResource(imgRid);
						}
					});
					return result;
				}
				
				private ObjectAnimator createAnim2(final int w, final boolean canWait) {
					// Only an end value is given, so the exit starts from the current translation,
					// 0 after a slide-in.
					ObjectAnimator result = ObjectAnimator.ofFloat(imgIkBanner, View.TRANSLATION_X, -w);
					if (canWait) {
						result.setStartDelay(2000);
					}
					result.setDuration(150);
					result.setInterpolator(new AccelerateInterpolator());
					return result;
				}
			};
			
			// Before layout the width is 0, so the build is posted to the view's queue to read a
			// measured width later.
			if (imgIkBanner.getWidth() <= 0) {
				imgIkBanner.post(r);
			} else {
				r.run();
			}
		} else {
			// Hiding drops the set and clears the flag, so a pending build runnable finds null and
			// exits, and the next show builds afresh.
			if (ikBannerAnim != null) {
				ikBannerAnim.cancel();
				ikBannerAnim = null;
			}
			bannerIsSetup = false;
		}
	}		
}
