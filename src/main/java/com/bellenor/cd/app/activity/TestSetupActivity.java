/*
 * Lets a tester choose which IPWS server and which MP server the app uses, each from a radio group
 * of fixed entries plus user-added custom entries. Custom entries live in two in-memory lists that
 * mirror the radio buttons with ids from 100. They are edited through AddServerDialog and the
 * remove buttons, and they survive activity recreation through the saved instance state. Nothing
 * is written to CommonDb until confirm, when finishSaveAndRestart stores both lists with the
 * checked ids and restarts the process. Picking the IPWS entry with id 3 first shows a
 * PromptDialog, whose answer arrives in onPromptDialogDone.
 */
package com.bellenor.cd.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.CommonDb;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.BaseDialogFragmentExt;
import com.bellenor.liban.dialog.PromptDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;
import com.jakewharton.processphoenix.ProcessPhoenix;

import cz.cd.mujvlak.an.R;

import java.util.ArrayList;

public class TestSetupActivity extends BaseActivityWithActionBar
    implements PromptDialog.OnPromptDialogDone
{
    /**
     * Intent extra read in onCreate: when true, the group also lists the entries added only under
     * allServers; if the extra is absent it counts as false.
     */
    public static final String KEY_ALL_SERVERS = "allServers";
    /**
     * Bundle keys used only to carry the working lists across recreation in onSaveInstanceState
     * and onCreate.
     */
    public static final String KEY_CUSTOM_IPWS_SERVERS = "customIpwsServers";
    public static final String KEY_CUSTOM_MP_SERVERS = "customMpServers";

    private GlobalContext gct;
    private CommonDb commonDb;

    private RadioGroup rgIpwsServers;
    private Button btnAddIpwsServer;
    private Button btnRemoveIpwsServer;
    private RadioGroup rgMpServers;
    private Button btnAddMpServer;
    private Button btnRemoveMpServer;
    private Button btnConfirm;

    /**
     * Working copies of the stored custom servers. Index i in each list matches radio button id
     * 100 + i in its group, and the add and remove handlers keep that true.
     */
    private ArrayList<CommonDb.CustomServerUrl> customIpwsServers;
    private ArrayList<CommonDb.CustomServerUrl> customMpServers;

    public static Intent createIntent(Context context, boolean allServers) {
        return new Intent(context, TestSetupActivity.class)
            .putExtra(KEY_ALL_SERVERS, allServers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_setup_activity);

        rgIpwsServers = (RadioGroup)findViewById(R.id.rg_ipws_servers);
        btnAddIpwsServer = (Button)findViewById(R.id.btn_add_ipws_server);
        btnRemoveIpwsServer = (Button)findViewById(R.id.btn_remove_ipws_server);
        rgMpServers = (RadioGroup)findViewById(R.id.rg_mp_servers);
        btnAddMpServer = (Button)findViewById(R.id.btn_add_mp_server);
        btnRemoveMpServer = (Button)findViewById(R.id.btn_remove_mp_server);
        btnConfirm = (Button)findViewById(R.id.btn_confirm);

        gct = GlobalContext.get();
        commonDb = gct.getCommonDb();

        boolean allServers = getIntent().getBooleanExtra(KEY_ALL_SERVERS, false);
        // On recreation the edited lists come from the bundle, so unsaved adds and removes are
        // kept instead of reloading the stored lists.
        if (savedInstanceState != null) {
            customIpwsServers = savedInstanceState.getParcelableArrayList(KEY_CUSTOM_IPWS_SERVERS);
            customMpServers = savedInstanceState.getParcelableArrayList(KEY_CUSTOM_MP_SERVERS);
        }
        else {
            // Copies the stored lists into new ArrayLists, so adds and removes change only these
            // copies until confirm.
            customIpwsServers = new ArrayList(commonDb.getCustomIpwsServers());
            customMpServers = new ArrayList(commonDb.getCustomMpServers());
        }

        // Each fixed id is also the stored server type: finishSaveAndRestart stores the checked
        // id, and onCreate checks commonDb.getIpwsServerType() back into this group. An id must
        // therefore keep meaning the same server. The ids do not follow display order, for example
        // id 3 is listed second.
        rgIpwsServers.removeAllViews();
        addRadioButton(rgIpwsServers, 0, "Výchozí", CommonDb.getIpwsServerUrlNotCustom(commonDb.getDefaultIpwsServerType()));
        addRadioButton(rgIpwsServers, 3, "Ostrý", "https://service-prod.example");
        if (allServers) {
            addRadioButton(rgIpwsServers, 2, "Testovací AZAK2", "https://service-test2.example");
        }
        addRadioButton(rgIpwsServers, 5, "Testovací AZAK3", "https://service-test3.example");
        if (allServers) {
            addRadioButton(rgIpwsServers, 1, "Interní testovací v16", "https://internal-v16.example:10416");
            addRadioButton(rgIpwsServers, 4, "Interní testovací v32", "https://internal-v32.example:10432");
            addRadioButton(rgIpwsServers, 7, "Interní testovací v32-2", "https://internal-v32-2.example:10432");
            addRadioButton(rgIpwsServers, 8, "Interní testovací 192.168.15.141", "http://192.168.15.141:50175");
            addRadioButton(rgIpwsServers, 6, "Interní OSTRÝ (!!!) v32", "https://internal-v32-prod.example:10432");
        }
        // custom servers get radio button ids from 100 up
        for (int i=0; i<customIpwsServers.size(); i++) {
            final CommonDb.CustomServerUrl item = customIpwsServers.get(i);
            addRadioButton(rgIpwsServers, 100 + i, item.title, item.url);
        }

        rgMpServers.removeAllViews();
        // Same scheme as the IPWS group: the fixed ids are stored server types and custom entries
        // start at 100.
        addRadioButton(rgMpServers, 0, "Výchozí", commonDb.getDefaultMpServerUrl());
        addRadioButton(rgMpServers, 2, "Ostrý", "https://maps-prod.example/MapServerWS.svc/");
        if (allServers) {
            addRadioButton(rgMpServers, 1, "Testovací AZAK2", "https://maps-test2.example/server/");
        }
        addRadioButton(rgMpServers, 3, "Testovací AZAK3", "https://maps-test3.example/MapServerWS.svc/");
        for (int i=0; i<customMpServers.size(); i++) {
            final CommonDb.CustomServerUrl item = customMpServers.get(i);
            addRadioButton(rgMpServers, 100 + i, item.title, item.url);
        }

        rgIpwsServers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only custom entries (id 100 and up) can be removed, so selecting a fixed entry
                // disables the button.
                btnRemoveIpwsServer.setEnabled(checkedId >= 100);
            }
        });

        rgMpServers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                btnRemoveMpServer.setEnabled(checkedId >= 100);
            }
        });

        btnAddIpwsServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument 0 makes the dialog's result land in the IPWS list; the MP button below
                // passes 1.
                AddServerDialog.newInstance(0).show(getSupportFragmentManager(), AddServerDialog.class.getSimpleName());
            }
        });
        btnAddMpServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddServerDialog.newInstance(1).show(getSupportFragmentManager(), AddServerDialog.class.getSimpleName());
            }
        });

        btnRemoveIpwsServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = rgIpwsServers.getCheckedRadioButtonId();
                // With no selection the id is -1, and fixed entries are below 100, so in both
                // cases nothing is removed.
                if (checkedId >= 100) {
                    int idx = checkedId - 100;
                    if (idx < customIpwsServers.size()) {
                        customIpwsServers.remove(idx);

                        // The button is looked up by its old id and position before the ids after
                        // it are renumbered.
                        RadioButton btn = (RadioButton) rgIpwsServers.findViewById(checkedId);
                        int i = rgIpwsServers.indexOfChild(btn);
                        rgIpwsServers.removeView(btn);
                        // renumber the following buttons so the ids keep matching list indexes
                        for (int j = i; j < rgIpwsServers.getChildCount(); j++) {
                            // Example: custom ids 100, 101, 102 and 101 removed. The former 102
                            // now sits at position i and gets id 101 + 0 = 101, matching its new
                            // list index.
                            rgIpwsServers.getChildAt(j).setId(checkedId + (j - i));
                        }

                        // Falls back to the default entry, id 0. The change listener then disables
                        // the remove button.
                        rgIpwsServers.check(0);
                    }
                }
            }
        });

        btnRemoveMpServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = rgMpServers.getCheckedRadioButtonId();
                if (checkedId >= 100) {
                    int idx = checkedId - 100;
                    if (idx < customMpServers.size()) {
                        customMpServers.remove(idx);

                        RadioButton btn = (RadioButton) rgMpServers.findViewById(checkedId);
                        int i = rgMpServers.indexOfChild(btn);
                        rgMpServers.removeView(btn);
                        // Same renumbering as for IPWS. With ids 100 and 101 and 100 removed, the
                        // former 101 becomes 100.
                        for (int j = i; j < rgMpServers.getChildCount(); j++) {
                            rgMpServers.getChildAt(j).setId(checkedId + (j - i));
                        }

                        rgMpServers.check(0);
                    }
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = rgIpwsServers.getCheckedRadioButtonId();
                // Id 3 is the fixed IPWS entry titled Ostrý. It is saved only after the warning
                // dialog is confirmed, in onPromptDialogDone; every other choice saves at once.
                if (checkedId == 3) {
                    PromptDialog.show(getSupportFragmentManager(), null,
                        "DIALOG_CONFIRM_PUBLIC_IPWS", "DIALOG_CONFIRM_PUBLIC_IPWS",
                        "Upozornění",
                        "Ostrá (modrá) verze Mého vlaku se od testovací (fialové) v několika ohledech liší, "
                            + "proto není provoz ostré IPWS v testovací verzi Mého vlaku plně podporován"
                            + "\n\n"
                            + "Zejm. nefunguje vrácení zpět do aplikace po zaplacení jízdenky v platební bráně apod.",
                        true, true, true, null);
                }
                else {
                    finishSaveAndRestart();
                }
            }
        });

        // Stored selections are applied only on a fresh start, so recreation does not reset what
        // the user picked.
        if (savedInstanceState == null) {
            rgIpwsServers.check(commonDb.getIpwsServerType());
            rgMpServers.check(commonDb.getMpServerType());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, edits made before a rotation would be lost, because onCreate reads these
        // keys when it has a saved state.
        outState.putParcelableArrayList(KEY_CUSTOM_IPWS_SERVERS, customIpwsServers);
        outState.putParcelableArrayList(KEY_CUSTOM_MP_SERVERS, customMpServers);
    }

    @Override
    public String getOptTrackScreenName() {
        return "TestSetup";
    }

    /**
     * Called by AddServerDialog: serverType 0 appends to the IPWS list and 1 to the MP list; any
     * other value is ignored. The new id is 100 + last index. For example, with two custom entries
     * already present the new one gets id 102 and is checked, which enables its remove button.
     */
    public void onAddServerDialogConfirmed(int serverType, String title, String url) {
        if (serverType == 0) {
            customIpwsServers.add(new CommonDb.CustomServerUrl(title, url));
            int id = 100 + customIpwsServers.size() - 1;
            addRadioButton(rgIpwsServers, id, title, url);
            rgIpwsServers.check(id);
        }
        else if (serverType == 1) {
            customMpServers.add(new CommonDb.CustomServerUrl(title, url));
            int id = 100 + customMpServers.size() - 1;
            addRadioButton(rgMpServers, id, title, url);
            rgMpServers.check(id);
        }
    }

    @Override
    public void onPromptDialogDone(String tag, boolean isCanceled, Bundle data) {
        // Only the public IPWS warning is handled here; any other tag throws
        // NotImplementedException. Canceling the warning leaves the activity open and nothing is
        // saved.
        if (tag.equals("DIALOG_CONFIRM_PUBLIC_IPWS")) {
            if (!isCanceled) {
                finishSaveAndRestart();
            }
        }
        else {
            throw new Exceptions$NotImplementedException();
        }
    }

    private void addRadioButton(RadioGroup rg, int id, String title, String url) {
        // The button is inflated with rg as parent but not attached, then added, and only
        // afterwards given the caller's id.
        RadioButton btn = (RadioButton)getLayoutInflater().inflate(R.layout.test_setup_radio_button, rg, false);
        rg.addView(btn);
        btn.setId(id);
        // The text has two lines: the title, then the URL in a smaller font and the secondary text
        // color through CustomHtml tags.
        btn.setText(CustomHtml.fromHtml(title + "\n"
            + CustomHtml.getFontColorTag(CustomHtml.getTextSizeTag(url, getResources().getDimensionPixelSize(R.dimen.text_micro)), getResources().getColor(R.color.text_secondary))));
    }

    private void finishSaveAndRestart() {
        int checkedId = rgIpwsServers.getCheckedRadioButtonId();
        // With nothing checked, getCheckedRadioButtonId returns -1, which is stored as 0, the
        // default entry.
        if (checkedId < 0) {
            checkedId = 0;
        }
        int mpCheckedId = rgMpServers.getCheckedRadioButtonId();
        if (mpCheckedId < 0) {
            mpCheckedId = 0;
        }

        // Immutable copies are stored, so later changes to the working lists cannot reach what
        // CommonDb holds.
        commonDb.setupCustomServers(
            ImmutableList.copyOf(customIpwsServers), checkedId,
            ImmutableList.copyOf(customMpServers), mpCheckedId
        );

        // Restarts the app process through ProcessPhoenix once the new settings are stored.
        ProcessPhoenix.triggerRebirth(TestSetupActivity.this);
    }

    /**
     * Asks for a title and a URL. The serverType given to newInstance is kept in the fragment
     * arguments and passed back to the hosting TestSetupActivity.
     */
    public static class AddServerDialog extends BaseDialogFragmentExt
    {
        public static AddServerDialog newInstance(int serverType) {
            Bundle args = new Bundle();
            args.putInt("serverType", serverType);
            AddServerDialog ret = new AddServerDialog();
            ret.setArguments(args);
            return ret;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(getContext());
            View v = getActivity().getLayoutInflater().inflate(R.layout.test_setup_add_server_dialog, null);
            final EditText titleEdit = (EditText)v.findViewById(R.id.edit_title);
            final EditText urlEdit = (EditText)v.findViewById(R.id.edit_url);

            b.setView(v);
            b.setPositiveButton(android.R.string.ok, (d, w) -> {
                // If the title or the URL is empty, nothing is added. A URL that
                // URLUtil.isValidUrl rejects only shows a toast.
                if (titleEdit.getText().length() > 0 && urlEdit.getText().length() > 0) {
                    if (!URLUtil.isValidUrl(urlEdit.getText().toString())) {
                        Toast.makeText(v.getContext(), "URL není validní!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ((TestSetupActivity) getActivity()).onAddServerDialogConfirmed(
                            getArguments().getInt("serverType"), titleEdit.getText().toString(), urlEdit.getText().toString());
                        dismiss();
                    }
                }
            });
            b.setNegativeButton(android.R.string.cancel, (d, w) -> {
                dismiss();
            });

            return b.create();
        }
    }
}
