/*
 * Single-choice picker over the names of every charset the runtime reports, in the sorted order of
 * Charset.availableCharsets. setup must run before the view is created so the list and current
 * selection are filled. Choosing the default charset reports null, as the header's default button
 * does, so callers store null to mean "use the default". The header shows the current and default
 * names.
 */
package com.server.auditor.ssh.client.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CharsetPickerFragment extends ListPickerFragment<String> {
    /**
     * Null until setup supplies a selection; onCreateView replaces null or empty with the default.
     */
    private String currentCharset = null;
    private String defaultCharset = "UTF-8";

    @Override
    protected BaseAdapter createAdapter() {
        return new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, items);
    }

    public void setDefaultCharset(String charset) {
        defaultCharset = charset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = super.onCreateView(inflater, container, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Falls back to the default so the checked row and the header reflect what is in effect.
        if (TextUtils.isEmpty(currentCharset)) {
            currentCharset = defaultCharset;
        }
        // Linear search for the current name; if no item matches, no row is checked.
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).equals(currentCharset)) {
                getListView().setSelection(i);
                getListView().setItemChecked(i, true);
                break;
            }
        }
        if (dialogView != null) {
            getAdditionalPanel().addView(createHeader(dialogView.getContext()));
        }
        // Replaces the base class's click listener so the default choice can be mapped to null.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String charset = (String) createAdapter().getItem(position);
                // With default "UTF-8", picking "UTF-8" reports null, while picking "ISO-8859-1"
                // reports "ISO-8859-1".
                charset = charset.equals(defaultCharset) ? null : charset;
                callback.onItemPicked(charset);
                dismiss(getFragmentManager());
            }
        });
        return dialogView;
    }

    public void setup(String selectedCharset, final ItemCallback<String> callback) {
        Map<String, Charset> map = Charset.availableCharsets();
        this.setCallback(callback);
        // Sized to the key count so the list is filled without resizing.
        List<String> adapt = new ArrayList<String>(map.keySet().size());
        adapt.addAll(map.keySet());
        this.setItems(adapt);
        this.currentCharset = selectedCharset;
    }

    private View createHeader(Context context) {
        View result = View.inflate(context, R.layout.charset_header, null);
        View defaultButton = result.findViewById(R.id.buttonDefaultCharset);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemPicked(null);
                dismiss(getFragmentManager());
            }
        });
        ((TextView)result.findViewById(R.id.currentCharsetTV)).setText(currentCharset);
        ((TextView)result.findViewById(R.id.defaultCharsetTV)).setText(defaultCharset);

        // The default button is disabled when the current charset already is the default, since
        // choosing it would change nothing.
        if (currentCharset.equals(defaultCharset)) {
            defaultButton.setEnabled(false);
        } else {
            defaultButton.setEnabled(true);
        }
        return result;
    }

    @Override
    public int getTitleRes() {
        return R.string.select_charset;
    }
}
