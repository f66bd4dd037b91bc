/*
 * Collects a cargo delivery order and posts it to the server. onCreateView sets up every field in
 * init and then starts gainCarType, which fills two parallel lists of car type names and codes
 * from the system dictionary. The car type dialog stores the user's picks as indexes into those
 * lists. The load and unload fields open ProvinceActivity with request codes 1 and 2, and
 * onActivityResult writes the returned "cityName" into the matching field. On submit,
 * onDoneButtonClicked turns the picked indexes into codes, posts all field text with
 * DeliverRequest, clears the form on success and opens DeliverOkDialog with the returned cargo
 * code.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.DeliverRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.http.SysDicsRequest;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks itself so that the car type field and its surrounding row can share one
 * handler; onClick sends both to the car type dialog.
 */
public class DeliverFragment extends Fragment implements View.OnClickListener {
    /**
     * static member constant
     */
    private final static String CAR_TYPE = "CAR_TYPE";

    /**
     * private data member
     * */
    private ArrayList<String> mlstCarTypeNames = new ArrayList<String>();
    /**
     * Runs parallel to mlstCarTypeNames. The same index holds the code ("cd") that is submitted,
     * while mlstCarTypeNames holds the name ("cdNm") that is shown. Both lists are only ever
     * refilled together in gainCarType, which keeps the indexes aligned.
     */
    private ArrayList<String> mlstCarTypeCodes = new ArrayList<String>();
    /**
     * Indexes into mlstCarTypeNames and mlstCarTypeCodes, in the order they were ticked. Only the
     * OK button of the car type dialog replaces them, and clear empties them.
     */
    private ArrayList<Integer> mlstSelectedItems = new ArrayList<Integer>();
    /**
     * Shown when a submission starts; both the success and the failure callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /* UI component */
    private EditText mEditGoodsName;
    private EditText mEditWeight;
    private EditText mEditVolume;
    private EditText mEditStartDate;
    private EditText mEditEndDate;
    private EditText mEditLoadPlace;
    private EditText mEditDumpPlace;
    private EditText mEditCarTypes;
    private EditText mEditCarLength;
    private EditText mEditOtherRequest;
    private EditText mEditDeliverName;
    private EditText mEditDeliverPhoneNo;
    private EditText mEditOrdererName;
    private EditText mEditOrdererPhoneNo;

    /**
     * init must run first so the fields exist before the dictionary callback or any click arrives.
     * Until gainCarType's success callback has filled the lists, they are empty and the car type
     * dialog shows no items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vw = inflater.inflate(R.layout.fragment_deliver, container, false);

        init(vw);

        gainCarType();

        return vw;
    }

    private void init(View vw) {
        mEditGoodsName = (EditText) vw.findViewById(R.id.edtGoodsName);
        mEditWeight = (EditText) vw.findViewById(R.id.edtWeight);
        mEditVolume = (EditText) vw.findViewById(R.id.edtVolume);

        // The load place and unload place fields open the same province picker. Only the request
        // code (1 here, 2 below) tells onActivityResult which field gets the result.
        mEditLoadPlace = (EditText) vw.findViewById(R.id.editLoadPlace);
        mEditLoadPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ProvinceActivity.class);
                startActivityForResult(i, 1);
            }
        });

        mEditDumpPlace = (EditText) vw.findViewById(R.id.edtDumpPlace);
        mEditDumpPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ProvinceActivity.class);
                startActivityForResult(i, 2);
            }
        });

        mEditCarLength = (EditText) vw.findViewById(R.id.edtCarLength);
        mEditOtherRequest = (EditText) vw.findViewById(R.id.edtOtherRequest);
        mEditDeliverName = (EditText) vw.findViewById(R.id.edtDeliverName);
        mEditDeliverPhoneNo = (EditText) vw.findViewById(R.id.edtDeliverPhone);
        mEditOrdererName = (EditText) vw.findViewById(R.id.edtOrdererName);
        mEditOrdererPhoneNo = (EditText) vw.findViewById(R.id.edtOrdererPhone);

        // The deliverer and the orderer both start as the logged-in owner from the OwnerInfo
        // singleton, and the user may edit either.
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        mEditDeliverName.setText(ownerInfo.getUserName());
        mEditDeliverPhoneNo.setText(ownerInfo.getPhoneNo());
        mEditOrdererName.setText(ownerInfo.getUserName());
        mEditOrdererPhoneNo.setText(ownerInfo.getPhoneNo());

        mEditCarTypes = (EditText) vw.findViewById(R.id.edtCarTypes);
        mEditCarTypes.setOnClickListener(this);
        vw.findViewById(R.id.lyCarTypes).setOnClickListener(this);

        // Calendar.MONTH counts from 0, hence the +1. The parts are not zero-padded, so month
        // index 2 and day 5 give "year-3-5". The date pickers and clear build the same format.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String szDate = year + "-" + (month + 1) + "-" + day;
        mEditStartDate = (EditText) vw.findViewById(R.id.edtStartDate);
        mEditStartDate.setText(szDate);
        mEditStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartDateClicked();
            }
        });

        mEditEndDate = (EditText) vw.findViewById(R.id.edtEndDate);
        mEditEndDate.setText(szDate);
        mEditEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndDateClicked();
            }
        });

        // The bottom button and the top bar button submit through the same path.
        vw.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButtonClicked();
            }
        });

        vw.findViewById(R.id.btnTopbarDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButtonClicked();
            }
        });

        vw.findViewById(R.id.btnTopbarClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    /**
     * Resets every field to the same defaults that init sets: today's dates and the owner's name
     * and phone. The car type selection is emptied with its field.
     */
    private void clear() {
        mEditGoodsName.setText("");
        mEditWeight.setText("");
        mEditVolume.setText("");

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String szDate = year + "-" + (month + 1) + "-" + day;
        mEditStartDate.setText(szDate);
        mEditEndDate.setText(szDate);

        mEditLoadPlace.setText("");
        mEditDumpPlace.setText("");

        mEditCarTypes.setText("");
        mlstSelectedItems.clear();
        mEditCarLength.setText("");

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        mEditDeliverName.setText(ownerInfo.getUserName());
        mEditDeliverPhoneNo.setText(ownerInfo.getPhoneNo());
        mEditOrdererName.setText(ownerInfo.getUserName());
        mEditOrdererPhoneNo.setText(ownerInfo.getPhoneNo());

        mEditOtherRequest.setText("");
    }

    /**
     * Opens a multi-choice dialog of the loaded car type names, with the current picks already
     * ticked.
     */
    private void onCarTypeButtonClicked() {
        // Sized to the loaded items, so every stored index must be smaller than
        // mlstCarTypeNames.size().
        boolean[] lstChecked = new boolean[mlstCarTypeNames.size()];
        for (int nIndex : mlstSelectedItems) {
            lstChecked[nIndex] = true;
        }
        // The dialog works on a copy, which only the OK button keeps.
        final ArrayList<Integer> lstChecking = new ArrayList<Integer>(mlstSelectedItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择车型");
        builder.setMultiChoiceItems(
                mlstCarTypeNames.toArray(new String[mlstCarTypeNames.size()]),
                lstChecked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // remove(Integer.valueOf(which)) removes by value, while the int overload
                        // remove(which) would remove by position. Ticks are appended in click
                        // order, so the shown names and the submitted codes follow that order, not
                        // the order of the list.
                        if (isChecked) {
                            lstChecking.add(which);
                        } else if (lstChecking.contains(which)) {
                            lstChecking.remove(Integer.valueOf(which));
                        }
                    }
                }
        );
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only here does the working copy replace the saved picks; tapping item 3 and then
                // item 1 stores [3, 1].
                mlstSelectedItems.clear();
                mlstSelectedItems.addAll(lstChecking);
                ArrayList<String> carTypes = new ArrayList<String>();
                for (int nIndex : mlstSelectedItems) {
                    carTypes.add(mlstCarTypeNames.get(nIndex));
                }
                // Display text from ArrayList.toString, for example "[a, b]". The submitted codes
                // come from mlstCarTypeCodes instead.
                mEditCarTypes.setText(carTypes.toString());
            }
        });
        // Cancel does nothing, so the working copy is dropped and the earlier picks stay.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * The picker always opens on today's date, not on the date already in the field. The chosen
     * date is written back in the same year-month-day format that init uses.
     */
    private void onStartDateClicked() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlgDatePicker = new DatePickerDialog(
                getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String szDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                mEditStartDate.setText(szDate);
            }
        },
                year, month, day
        );
        dlgDatePicker.show();
    }

    /**
     * Same as onStartDateClicked, but it writes the end date field.
     */
    private void onEndDateClicked() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlgDatePicker = new DatePickerDialog(
                getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String szDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                mEditEndDate.setText(szDate);
            }
        },
                year, month, day
        );
        dlgDatePicker.show();
    }

    /**
     * Sends the form as typed. No field is checked or trimmed here, so empty fields go out as
     * empty strings.
     */
    private void onDoneButtonClicked() {
        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在通讯中...", true);
        // Joins the codes of the picked indexes with commas and then drops the trailing comma:
        // codes "A" and "B" give "A,B," and then "A,B". With no picks the string stays empty and
        // the length check skips the trim.
        String szCarTypes = "";
        for (int nIndex : mlstSelectedItems) {
            szCarTypes += (mlstCarTypeCodes.get(nIndex) + ",");
        }
        if (szCarTypes.length() > 1) {
            szCarTypes = szCarTypes.substring(0, szCarTypes.length() - 1);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("cargoName", mEditGoodsName.getText().toString());
        params.put("weight", mEditWeight.getText().toString());
        params.put("volume", mEditVolume.getText().toString());
        params.put("carType", szCarTypes);
        params.put("bodyLength", mEditCarLength.getText().toString());
        params.put("loadPlace", mEditLoadPlace.getText().toString());
        params.put("destinationPlace", mEditDumpPlace.getText().toString());
        params.put("earliestDate", mEditStartDate.getText().toString());
        params.put("latestDate", mEditEndDate.getText().toString());
        params.put("otherReq", mEditOtherRequest.getText().toString());
        /* 送货人 */
        params.put("deliverUserName", mEditDeliverName.getText().toString());
        params.put("deliverPhone", mEditDeliverPhoneNo.getText().toString());

        // The creator id comes from the logged-in owner, while the creator name is whatever the
        // orderer field holds.
        params.put("createUserId", OwnerInfo.getInstance().getUserId());
        params.put("createUser", mEditOrdererName.getText().toString());

        DeliverRequest deliverRequest = new DeliverRequest();
        deliverRequest.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The form is cleared before the response is read. If "content" or "cargoCd" is
                // missing, the JSONException is only logged, no confirmation opens, and the
                // entered data is already gone.
                mProgressDialog.dismiss();
                clear();

                try {
                    JSONObject content = jsonObject.getJSONObject("content");
                    String szCargoCd = content.getString("cargoCd");
                    Intent i = new Intent(getActivity(), DeliverOkDialog.class);
                    i.putExtra("cargoCd", szCargoCd);
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                // On failure the form keeps its contents so the user can submit again, and the
                // server's message is shown as a toast.
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Results other than RESULT_OK leave both fields unchanged. Request code 1 fills the load
     * place and 2 fills the unload place, matching the codes sent from init.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String szCity = data.getStringExtra("cityName");
                mEditLoadPlace.setText(szCity);
            } else if (requestCode == 2) {
                String szCity = data.getStringExtra("cityName");
                mEditDumpPlace.setText(szCity);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the system dictionary with no parameters and keeps only entries whose "groupCd"
     * equals CAR_TYPE. Each kept entry's "cdNm" and "cd" go into the two lists at the same index,
     * and entries of other groups are skipped.
     */
    private void gainCarType() {
        SysDicsRequest request = new SysDicsRequest();
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // onCreateView runs again on each return to the tab, so the lists are refilled.
                mlstCarTypeNames.clear();
                mlstCarTypeCodes.clear();
                // A parse error partway through leaves the entries read so far in both lists. They
                // stay aligned, because a name and its code are added only after both have been
                // read.
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();
                    for (int i = 0; i < nLength; ++i) {
                        JSONObject data = content.getJSONObject(i);
                        String szGroupCd = data.getString("groupCd");
                        switch (szGroupCd) {
                            case CAR_TYPE:
                                String szCd = data.getString("cd");
                                String szName = data.getString("cdNm");
                                mlstCarTypeNames.add(szName);
                                mlstCarTypeCodes.add(szCd);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "系统字典解析错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                // On failure the lists keep whatever they held before, since only the success path
                // clears them.
                Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both ids reach this handler because init registered this fragment on the field and on the
     * lyCarTypes row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtCarTypes:
            case R.id.lyCarTypes:
                onCarTypeButtonClicked();
                break;
        }
    }
}
