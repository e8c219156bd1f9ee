/*
 * Shows one button per IK entry in the cached list, plus a final button for adding a new one. A
 * card button opens IkCreateOikConfirmActivity for that number, and the add button opens
 * IkCreateOikFromUnknownCardActivity. Both are started with request code 510, and a RESULT_OK from
 * either one finishes this screen with RESULT_OK as well.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIK;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

public class IkCreateOikFromKnownCardActivity extends BaseActivityWithActionBar {

    public static Intent createIntent(Context packageContext) {
        return new Intent(packageContext, IkCreateOikFromKnownCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ik_create_oik_from_known_card_activity);

        ViewGroup rootContent = (ViewGroup) findViewById(R.id.root_content);
        IpwsSessionAndLogin$IpwsUserAccountIKList ikList = GlobalContext.get().getCommonDb().getIkList();
        // A null or empty list skips the loop, leaving only the add button on screen.
        if (ikList != null && !ikList.aoCards.isEmpty()) {
            for (final IpwsSessionAndLogin$IpwsUserAccountIK ik : ikList.aoCards) {
                Button button = (Button) getLayoutInflater().inflate(R.layout.ik_create_oik_known_cards_item, rootContent, false);
                rootContent.addView(button);

                // The number is captured per iteration so each button's listener opens its own
                // card.
                final String idk = ik.sCardNum;
                // The label has two lines: the formatted number in bold, then the entry's name in
                // the secondary text colour.
                button.setText(CustomHtml.fromHtml(CustomHtml.getBoldTag(StringUtils.formatIkNumber(idk)) + "<BR />" +
                        CustomHtml.getFontColorTag(ik.sName, getResources().getColor(R.color.text_secondary))));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(IkCreateOikConfirmActivity.createIntent(view.getContext(), idk), 510);
                    }
                });
            }
        }

        // The add button reuses the card item layout and is always appended last.
        Button button = (Button) getLayoutInflater().inflate(R.layout.ik_create_oik_known_cards_item, rootContent, false);
        rootContent.addView(button);
        // The extra 24dp top margin is added only when card buttons sit above it, to separate it
        // from the list.
        if (ikList != null && !ikList.aoCards.isEmpty()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            lp.topMargin = ViewUtils.getPixelsFromDp(this, 24);
        }
        button.setText(R.string.ik_create_oik_add_long);
        // Clears any compound drawables carried over from the shared item layout, so only the plus
        // background shows.
        button.setCompoundDrawables(null, null, null, null);
        ViewUtils.setBackgroundResourceKeepPadding(button, R.drawable.btn_grey_plus_green);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(IkCreateOikFromUnknownCardActivity.createIntent(view.getContext()), 510);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launches use 510; any other result is left for the base class. A non-OK result
        // keeps this screen open so the user can pick again.
        if (requestCode == 510) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getOptTrackScreenName() {
        return "IkCreateOikFromList";
    }
 }
