/*
 * Builds the home tab. Each time the view is created it loads notices into a list that a timer
 * rolls, and loads up to three banner images named by a system dictionary. An image is read from
 * local storage when a file of the same name exists; otherwise it is fetched over the network and
 * saved. Four buttons go through enterSysWindow: the first use fetches four system parameters and
 * caches them in fields, and later uses reuse them. The cached values go as extras to an info
 * screen, or, for customer support, fill a phone number to dial. The weather button opens its
 * screen directly.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixmeria.tiaotiaotong.http.NewsRequest;
import com.ixmeria.tiaotiaotong.http.RequestManager;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.http.SysDicsRequest;
import com.ixmeria.tiaotiaotong.http.SysParamsRequest;
import com.ixmeria.tiaotiaotong.model.MessageItem;
import com.ixmeria.tiaotiaotong.utils.TimerTaskForListViewRolling;
import com.ixmeria.tiaotiaotong.utils.U4File;
import com.ixmeria.tiaotiaotong.utils.U4SDCard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Group and parameter codes matched against the server's JSON. The three page codes are also
     * the Intent extra names the opened screens get.
     */
    private static final String ROLLING_STATE_GRAPH             = "ROLLING_STATE_GRAPH";
    private static final String APP_CARGO_COM_HTM               = "APP_CARGO_COM_HTM";
    private static final String APP_CARGO_SYS_HELP_HTM          = "APP_CARGO_SYS_HELP_HTM";
    private static final String APP_CARGO_WEBCHAT_PUBLIC_NUM    = "APP_CARGO_WEBCHAT_PUBLIC_NUM";
    private static final String SYS_CALL_CENTER_NUM             = "SYS_CALL_CENTER_NUM";
    private static final String BLANK_SEPARATOR                 = "                                      ";

    private ProgressDialog mProgressDialog;
    private ListView       mLstvwMessage;
    private Button         mBtnLoop1;
    private Button         mBtnLoop2;
    private Button         mBtnLoop3;
    private View           mSlidingView;

    /**
     * Cached system parameters; mszCorpInfo staying null is what makes enterSysWindow fetch them
     * again.
     */
    private String mszCorpInfo;
    private String mszHelp;
    private String mszWechat;
    private String mszCallCenterNo;
    /**
     * Set only when notices arrive and are non-empty; onDestroyView stops it.
     */
    private Timer  mTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs again whenever the view is recreated, so both requests below are repeated each
        // time.
        View vw = inflater.inflate(R.layout.fragment_home, container, false);

        mLstvwMessage = (ListView) vw.findViewById(R.id.tvMessage);
        mBtnLoop1  = (Button) vw.findViewById(R.id.btn_loop1);
        mBtnLoop2  = (Button) vw.findViewById(R.id.btn_loop2);
        mBtnLoop3  = (Button) vw.findViewById(R.id.btn_loop3);
        mSlidingView = vw.findViewById(R.id.slidingLayout);

        handleButtonClick(vw);

        // The two requests run independently and their callbacks may come back in either order.
        onNewsRequest();
        onSysDicsDataRequest();

        return vw;
    }

    @Override
    public void onDestroyView() {
        // The notices roll only while this view is shown; onCreateView starts them again.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * GETs the notices with no parameters. Each item in "content" must have noticeName, content,
     * publishDate, createUser and noticeId, all read as strings.
     */
    private void onNewsRequest() {
        NewsRequest request = new NewsRequest();

        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                // A missing field in any one item throws and skips the whole list, so neither the
                // list nor the timer is set up.
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();

                    List<MessageItem> messageList = new ArrayList<MessageItem>();

                    for(int i=0; i<nLength; i++) {

                        MessageItem messageItem = new MessageItem();

                        JSONObject data = content.getJSONObject(i);

                        String szName       = data.getString("noticeName");
                        String szContent    = data.getString("content");
                        String szDate       = data.getString("publishDate");
                        String szUser       = data.getString("createUser");
                        String szId         = data.getString("noticeId");

                        messageItem.setContent(szContent);
                        messageItem.setCreateUser(szUser);
                        messageItem.setNoticeId(szId);
                        messageItem.setNoticeName(szName);
                        messageItem.setPublishDate(szDate);
                        messageList.add(messageItem);
                    }

                    TimerTaskForListViewRolling timerTaskForListViewRolling;

                    // With notices, a new Timer runs the rolling task after 50 ms and then every
                    // 50 ms. With none, the list gets the task's own adapter built from the
                    // context only, and no timer is started.
                    if (messageList.size() > 0) {

                        timerTaskForListViewRolling = new TimerTaskForListViewRolling(mLstvwMessage
                                                                                    , getActivity()
                                                                                    , messageList);
                        mTimer = new Timer();
                        mTimer.schedule(timerTaskForListViewRolling, 50, 50);
                    }
                    else {
                        timerTaskForListViewRolling = new TimerTaskForListViewRolling(getActivity());
                        TimerTaskForListViewRolling.MyBaseAdapter adapter = timerTaskForListViewRolling.new MyBaseAdapter();
                        mLstvwMessage.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {

                Toast.makeText(getActivity()
                        , szValue
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * GETs the system dictionary. Only entries in group ROLLING_STATE_GRAPH are used, each naming
     * one banner image.
     */
    private void onSysDicsDataRequest() {
        SysDicsRequest request = new SysDicsRequest();

        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();

                    for(int i=0; i<nLength; i++) {

                        JSONObject data = content.getJSONObject(i);

                        String  szGroupCd = data.getString("groupCd");

                        switch(szGroupCd) {

                            case ROLLING_STATE_GRAPH: {
                                String szCd = data.getString("cd");
                                String szUrl = data.getString("cdNm");
                                String szEnabledFlag= data.getString("enabledFlag");

                                // cd picks the button and cdNm holds the image URL; the entry
                                // counts only when enabledFlag is "Y". For example, cd "01" with
                                // flag "Y" loads into mBtnLoop2, while cd "03", or flag "N", is
                                // ignored.
                                if (szEnabledFlag.equals("Y") && szCd.equals("00"))
                                    onImageRequest(szUrl, mBtnLoop1);
                                else
                                if (szEnabledFlag.equals("Y") && szCd.equals("01"))
                                    onImageRequest(szUrl, mBtnLoop2);
                                else
                                if (szEnabledFlag.equals("Y") && szCd.equals("02"))
                                    onImageRequest(szUrl, mBtnLoop3);

                                break;
                            }

                            default:
                                break;
                        }

                    }
                } catch (JSONException e) {

                    // Entries read before the bad one have already started their image loads.
                    Toast.makeText(getActivity(), "系统字典解析错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {

                Toast.makeText(getActivity()
                        , szValue
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets a banner button's background from the image at szUrl, with the file name as the cache
     * key.
     */
    private void onImageRequest(String szUrl, final Button btnLoop) {

        File file = new File(szUrl);
        // Only the last path segment is kept: a URL ending in "/img/a.png" gives "a.png". Two URLs
        // with the same final name share one cached file.
        final String fileName = file.getName();

        if (U4File.isExistSDCardImg(fileName)) {

            Bitmap bitmap = U4SDCard.readSDCardImg(fileName);
            // Shown as soon as any banner image is set.
            mSlidingView.setVisibility(View.VISIBLE);

            // The size is read before the background changes and set back afterwards, so the
            // button keeps its laid-out size. A button that has not been laid out yet reads 0 for
            // both.
            int nHeight = btnLoop.getHeight();
            int nWidth  = btnLoop.getWidth();

            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            btnLoop.setBackground(drawable);
            btnLoop.setHeight(nHeight);
            btnLoop.setWidth(nWidth);
        }
        else {

            // Width and height limits of 0 make Volley decode the bitmap at full size. The error
            // listener only shows a toast, so that banner keeps its old background.
            ImageRequest request = new ImageRequest(szUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {

                            // Same steps as the cached branch above; keep the two in step when
                            // changing either.
                            mSlidingView.setVisibility(View.VISIBLE);

                            int nHeight = btnLoop.getHeight();
                            int nWidth  = btnLoop.getWidth();

                            BitmapDrawable drawable = new BitmapDrawable(bitmap);
                            btnLoop.setBackground(drawable);
                            btnLoop.setHeight(nHeight);
                            btnLoop.setWidth(nWidth);

                            // Save image locally for next use.
                            U4File.saveImageToLocal(fileName, bitmap);
                        }
                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            Toast.makeText(getActivity()
                                    , "error"
                                    , Toast.LENGTH_SHORT).show();
                        }
                    });

            // Start making request.
            RequestManager.getRequestQueue().add(request);
        }
    }

    /**
     * GETs the four system parameters in one call, with paramCds joined by commas. Each entry's
     * paramCd picks the field that gets its paramValue, and codes not listed are ignored. It then
     * opens cls, or dials the call centre when cls is null.
     */
    private void onDataRequest(final Class cls) {
        Map<String, String> params = new HashMap<String, String>();

        String szParamCds = String.format("%s,%s,%s,%s", APP_CARGO_COM_HTM
                                                       , APP_CARGO_SYS_HELP_HTM
                                                       , APP_CARGO_WEBCHAT_PUBLIC_NUM
                                                       , SYS_CALL_CENTER_NUM);

        params.put("paramCds", szParamCds);

        SysParamsRequest request = new SysParamsRequest();

        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();

                    for(int i=0; i<nLength; i++) {

                        JSONObject jsonObj = content.getJSONObject(i);
                        String szParamCd = jsonObj.getString("paramCd");

                        switch(szParamCd) {
                            case APP_CARGO_COM_HTM:
                                mszCorpInfo = jsonObj.getString("paramValue");
                                break;
                            case APP_CARGO_SYS_HELP_HTM:
                                mszHelp = jsonObj.getString("paramValue");
                                break;
                            case APP_CARGO_WEBCHAT_PUBLIC_NUM:
                                mszWechat = jsonObj.getString("paramValue");
                                break;
                            case SYS_CALL_CENTER_NUM:
                                mszCallCenterNo = jsonObj.getString("paramValue");

                                break;

                            default:
                                break;
                        }
                    }

                    // This launch logic is repeated in enterSysWindow; the opened screens read
                    // these three extras under the same keys.
                    if (cls != null) {
                        Intent i = new Intent(getActivity(), cls);
                        i.putExtra(APP_CARGO_COM_HTM, mszCorpInfo);
                        i.putExtra(APP_CARGO_SYS_HELP_HTM, mszHelp);
                        i.putExtra(APP_CARGO_WEBCHAT_PUBLIC_NUM, mszWechat);

                        HomeFragment.this.startActivityForResult(i, 1);
                    }
                    else {
                        // ACTION_CALL places the call straight away instead of opening the dialer.
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mszCallCenterNo));
                        HomeFragment.this.startActivity(i);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {

                Toast.makeText(HomeFragment.this.getActivity()
                        , szValue
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * cls null means dial customer support; any other class is opened as an info screen.
     */
    private void enterSysWindow(Class cls) {

        // The first time to request the data.
        if (mszCorpInfo == null) {
            onDataRequest(cls);
        }
        else {
            // Only mszCorpInfo is checked, so if the server never returns that code, every click
            // fetches the parameters again.
            if (cls != null) {
                Intent i = new Intent(getActivity(), cls);
                i.putExtra(APP_CARGO_COM_HTM, mszCorpInfo);
                i.putExtra(APP_CARGO_SYS_HELP_HTM, mszHelp);
                i.putExtra(APP_CARGO_WEBCHAT_PUBLIC_NUM, mszWechat);

                startActivityForResult(i, 1);
            }
            else {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mszCallCenterNo));
                startActivity(i);
            }
        }
    }

    /**
     * Wires the five tool buttons; four go through enterSysWindow so they share the cached
     * parameters.
     */
    private void handleButtonClick(View vw) {

        vw.findViewById(R.id.btnCorpInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enterSysWindow(CorpInfoActivity.class);
            }
        });

        vw.findViewById(R.id.btnWeather).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), WeatherActivity.class);
                startActivity(i);
            }
        });

        vw.findViewById(R.id.btnFollowWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enterSysWindow(FollowWechatActivity.class);
            }
        });

        vw.findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enterSysWindow(HelpActivity.class);
            }
        });


        vw.findViewById(R.id.btnCustomerSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null selects the call branch of enterSysWindow.
                enterSysWindow(null);

            }
        });

    }
}
