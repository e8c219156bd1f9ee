/*
 * Shows a dialog-style screen that lists agreement documents as underlined buttons, each opening
 * the document's link through a view intent. Callers build the intent with createIntent, which
 * stores an AgreementDocsParam in the extras. onCreate reads it back under the same key and
 * inflates one row per AgreementDocsItem. Both parameter classes serialize through the ApiDataIO
 * input and output, reading fields in the same order they write them.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bellenor.cd.app.activity.base.BaseActivity;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.google.common.collect.ImmutableList;

import cz.cd.mujvlak.an.R;

public class AgreementDocsDialogActivity extends BaseActivity {

    /**
     * The extra key must match the one onCreate reads back, and the param travels as a parcelable.
     */
    public static Intent createIntent(Context context, AgreementDocsParam param) {
        return new Intent(context, AgreementDocsDialogActivity.class)
                .putExtra("activityParam", param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agreement_docs_dialog_activity);
        final ViewGroup rootItems = findViewById(R.id.root_items);
        final View btnClose = findViewById(R.id.btn_close);

        final AgreementDocsParam param = getIntent().getParcelableExtra("activityParam");

        // Clears whatever the layout already holds in the container, so only the rows built below
        // appear, one per item in list order.
        rootItems.removeAllViews();
        for (final AgreementDocsItem item : param.items) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly. The button is looked up inside this row, not the activity, because every
            // row holds a view with the same id.
            final View itemView = getLayoutInflater().inflate(R.layout.agreement_docs_item, rootItems, false);
            rootItems.addView(itemView);

            final Button btn = (Button) itemView.findViewById(R.id.button);
            btn.setText(CustomHtml.fromHtml(CustomHtml.getUnderlineTag(item.name)));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parsing or launching can fail, for example when no installed app handles the
                    // link. Any exception becomes a short generic error toast instead of a crash.
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(item.link));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(AgreementDocsDialogActivity.this, R.string.err_unknown_error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getOptTrackScreenName() {
        return "AgreementsDocs";
    }

    public static class AgreementDocsParam extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            // Rebuilds a param from serialized input by delegating to the input constructor below.
            public AgreementDocsParam create(ApiDataIO$ApiDataInput p) {
                return new AgreementDocsParam(p);
            }

            public AgreementDocsParam[] newArray(int size) {
                return new AgreementDocsParam[size];
            }
        };

        public final ImmutableList<AgreementDocsItem> items;

        public AgreementDocsParam(ImmutableList<AgreementDocsItem> items) {
            this.items = items;
        }

        /**
         * Reads the list with the item CREATOR, mirroring the single write in save.
         */
        public AgreementDocsParam(ApiDataIO$ApiDataInput p) {
            items = p.readImmutableList(AgreementDocsItem.CREATOR);
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput p, int flags) {
            p.write(items, flags);
        }
    }

    public static class AgreementDocsItem extends ApiBase$ApiParcelable {
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
            public AgreementDocsItem create(ApiDataIO$ApiDataInput p) {
                return new AgreementDocsItem(p);
            }

            public AgreementDocsItem[] newArray(int size) {
                return new AgreementDocsItem[size];
            }
        };

        public final String name;
        public final String link;

        public AgreementDocsItem(String name, String link) {
            this.name = name;
            this.link = link;
        }
        /**
         * Fields are read in the order save writes them, name then link. Changing the order on one
         * side only would swap the two strings.
         */
        public AgreementDocsItem(ApiDataIO$ApiDataInput p) {
            name = p.readString();
            link = p.readString();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput p, int flags) {
            p.write(name);
            p.write(link);
        }
    }
}
