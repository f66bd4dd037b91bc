/*
 * Builds the account page: it shows or hides a not-certified notice based on the shared OwnerInfo
 * state, and wires its rows to open the info, money and waybill history screens or the login
 * screen, or to close the host activity.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmeria.tiaotiaotong.model.OwnerInfo;

public class MeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vw = inflater.inflate(R.layout.fragment_me, container, false);
		
		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		
		// The check runs only when the view is inflated, so a later change in certification
		// appears only once this view is created again.
		if (ownerInfo.isCertificatePassed()) {
			vw.findViewById(R.id.tvNotCertified).setVisibility(View.GONE);
		} else {
			vw.findViewById(R.id.tvNotCertified).setVisibility(View.VISIBLE);
		}
		
		handleButtonClick(vw);
		
		return vw;
	}
	
	private void handleButtonClick(View vw) {
		vw.findViewById(R.id.lyMyInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MyInfoActivity.class);
				
				startActivityForResult(i, 1);
			}
		});
		
		vw.findViewById(R.id.lyAccountMoney).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MoneyActivity.class);
				
				startActivityForResult(i, 1);
			}
		});
		
		vw.findViewById(R.id.lyWaybillHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), WaybillHistoryActivity.class);
				
				startActivityForResult(i, 1);
			}
		});
		
		vw.findViewById(R.id.lyExit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the login screen without finishing the host activity.
				Intent i = new Intent(getActivity(), LoginActivity.class);
				
				startActivity(i);
			}
		});
		
		vw.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole hosting activity, not only this fragment.
				getActivity().finish();
			}
		});
	}
}
