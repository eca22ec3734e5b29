/*
 * Feeds a list view from the hosting EqualCodeActivity's infos list, where each entry is a map of
 * string fields, and lets the user delete a row on the server. getView colours each row by its
 * "success" field. The delete button logs the code and calls PDNetWork.delete. When the reply
 * parses, the activity's counter is decremented, DELETE_ACTION is broadcast, the entry is removed
 * and the list refreshes. The adapter keeps no data of its own, so every call reflects whatever
 * infos holds at that moment.
 */
package com.dralaria.firingmanager.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaria.firingmanager.R;
import com.dralaria.firingmanager.activity.EqualCodeActivity;
import com.dralaria.firingmanager.util.PDNetWork;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class ResultAdapter extends BaseAdapter {
    /**
     * The activity serves both as the Context for inflating and toasting and as the owner of
     * infos, codeCount, countRemindText and baseUrl, which are used below.
     */
    private EqualCodeActivity context = null;

    public ResultAdapter(EqualCodeActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return context.infos.size();
    }

    @Override
    public Object getItem(int position) {
        return context.infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call; the recycled view argument is ignored.
        View view1 = LayoutInflater.from(context).inflate(R.layout.result_item, null);
        TextView shop_code = (TextView) view1.findViewById(R.id.shop_code);
        TextView wymms = (TextView) view1.findViewById(R.id.wymms);
        Button delete = (Button) view1.findViewById(R.id.delete);
        TextView rowNum = (TextView) view1.findViewById(R.id.rowNum);
        String status = context.infos.get(position).get("success");
        // Rows with a status get white text. A "true" status turns the row green and hides delete;
        // any other status turns it red and keeps delete. Rows without a status keep the layout
        // defaults.
        if (status != null && status != "") {
            rowNum.setTextColor(Color.parseColor("#ffffff"));
            shop_code.setTextColor(Color.parseColor("#ffffff"));
            wymms.setTextColor(Color.parseColor("#ffffff"));
            delete.setTextColor(Color.parseColor("#ffffff"));

            if (status.equals("true")) {
                delete.setVisibility(View.GONE);
                view1.setBackgroundResource(R.color.green);
                delete.setBackgroundResource(R.color.green);
            } else {
                view1.setBackgroundResource(R.color.red);
                delete.setBackgroundResource(R.color.red);
            }
        }
        // Row numbers start at 1.
        rowNum.setText((position + 1) + "");
        shop_code.setText(context.infos.get(position).get("sptm"));
        if (context.infos.get(position).get("wymms") != "") {
            wymms.setText(context.infos.get(position).get("wymms"));
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map itself is captured, so the later remove targets this entry even if
                // positions have shifted before the reply arrives.
                final HashMap<String, String> info = context.infos.get(position);
                // Both fields are expected in "label:value" form; index 1 takes the text between
                // the first and any second colon, e.g. "code:123" gives "123".
                String djhstr[] = info.get("spbm").split(":");
                String codestr[] = info.get("sptm").split(":");
                context.writeDelLOG(codestr[1]);
                PDNetWork.delete(context.baseUrl, djhstr[1], codestr[1], new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // The counter never goes below zero.
                        if (context.codeCount > 0) {
                            context.codeCount--;
                        }
                        context.countRemindText.setText(context.codeCount + "");
                        String returnstr = "";
                        try {
                            // Strips one leading "(" and one trailing ")" so a parenthesised reply
                            // parses as JSON; the toast shows returnstr1 from the first
                            // ResponseData element.
                            JSONObject object = new JSONObject(content.trim().replaceFirst("^\\(", "").replaceFirst("\\)$", ""));
                            returnstr = object.getJSONArray("ResponseData").getJSONObject(0).getString("returnstr1");
                            Intent intent = new Intent(EqualCodeActivity.DELETE_ACTION);
                            context.sendBroadcast(intent);
                            // The entry is removed only after the reply parses; on a JSONException
                            // the row stays, although the counter has already been decremented.
                            context.infos.remove(info);
                            notifyDataSetChanged();
                            Toast.makeText(context, returnstr, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(context, "删除失败,网络异常", 1000).show();
                    }
                });
            }
        });
        return view1;
    }
}
