/*
 * One page of the tutorial, set up from a TutorialFragmentParam that newInstance stores as the
 * fragment's argument. onCreateView reads the param's type: 0 inflates a fixed welcome layout, 2
 * shows a finish button, and any other value shows the icon and text with a swipe hint.
 * TutorialFragmentParam carries the icon and text resource ids and the type, written and read in
 * that order.
 */
package com.bellenor.cd.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenor.cd.app.activity.MainActivity;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.fragment.BaseFragment;
import com.bellenor.liban.utils.FragmentUtils;

import cz.cd.mujvlak.an.R;

public class TutorialFragment extends BaseFragment
{
	public static TutorialFragment newInstance(TutorialFragmentParam param)
	{
		TutorialFragment frag = new TutorialFragment();
		FragmentUtils.setArgumentParcelable(frag, param);
		return frag;
	}
	
	/**
	 * Set only for pages other than the welcome page; they stay null when the type is 0.
	 */
	private ImageView icon;
	private TextView text;
	private Button button;
	private ImageView imgSwipe;
		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TutorialFragmentParam arg = FragmentUtils.getArgumentParcelable(this);
		
		// The welcome layout is returned unchanged, and the param's icon and text ids are not
		// used.
		if (arg.getType() == 0)
		{
			return inflater.inflate(R.layout.tutorial_fragment_welcome, null);
		}
		else
		{
			View v = inflater.inflate(R.layout.tutorial_fragment, null);
		
			icon = (ImageView)v.findViewById(R.id.icon);
			text = (TextView)v.findViewById(R.id.text);
			button = (Button)v.findViewById(R.id.button);
			imgSwipe = (ImageView)v.findViewById(R.id.img_swipe);
			
			icon.setImageResource(arg.getIconRid());
			text.setText(arg.getTextRid());
			
			if (arg.getType() == 2)
			{
				imgSwipe.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				// Finishing marks the tutorial as done in the common database, then closes this
				// activity and opens MainActivity.
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
                        GlobalContext.get().getCommonDb().setTutorialFinished(true);
                        getActivity().finish();
                        startActivity(MainActivity.createIntent(v.getContext(), 1, 0, null, 0));
					}
				});
			}
			else
			{
				// Every other type is a middle page, with the swipe hint shown and the button
				// hidden.
				imgSwipe.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);
			}
			
			return v;
		}
	}
	
	
	
	public static class TutorialFragmentParam extends ApiBase$ApiParcelable
	{
		private final int iconRid;
		private final int textRid;
		private final int type;
		
		public static final ApiBase$ApiCreator<TutorialFragmentParam> CREATOR = new ApiBase$ApiCreator<TutorialFragmentParam>() {

			@Override
			public TutorialFragmentParam create(ApiDataIO$ApiDataInput input)
			{
				return new TutorialFragmentParam(input);
			}

			@Override
			public TutorialFragmentParam[] newArray(int size)
			{
				return new TutorialFragmentParam[size];
			}
		};
		
		
		public TutorialFragmentParam(int iconRid, int textRid, int type)
		{
			this.iconRid = iconRid;
			this.textRid = textRid;
			this.type = type;
		}

		/**
		 * Reads the fields in the same order save writes them: icon id, text id, type.
		 */
		public TutorialFragmentParam(ApiDataIO$ApiDataInput input)
		{
			this.iconRid = input.readInt();
			this.textRid = input.readInt();
			this.type = input.readInt();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput output, int flags)
		{
			output.write(iconRid);
			output.write(textRid);
			output.write(type);
		}
		
		
		public int getIconRid()
		{
			return iconRid;
		}
		public int getTextRid()
		{
			return textRid;
		}
		public int getType()
		{
			return type;
		}
		
	}
}
