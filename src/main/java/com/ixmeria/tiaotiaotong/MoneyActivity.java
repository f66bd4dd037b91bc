/*
 * Shows the owner's balance and a paged, pull-to-refresh list of money transactions, filtered by
 * one of three tabs with types "99", "0" and "1". The balance comes from one request and the list
 * from another. listinit resets paging and, after a one second delay on a new thread, loads page 0
 * to replace the shown items; loadMoreTask advances the page and appends only items whose ids are
 * new. Both paths share mszType, mCurrentPage, mTransactionIds and the two item lists. The visible
 * indicator image is the only record of which tab is active. A RESULT_OK return from the charge or
 * withdraw screen reloads both the balance and the list.
 */
package com.ixmeria.tiaotiaotong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ixmeria.tiaotiaotong.http.MoneyAccountRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.http.TransactionRecordsRequest;
import com.ixmeria.tiaotiaotong.model.MoneyRecordItem;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
                                                           AbPullToRefreshView.OnFooterLoadListener {
	private ListView mListView;
	private MoneyRecordItemAdapter mItemAdapter;
	
	private ImageView mImgIndicator1;
	private ImageView mImgIndicator2;
	private ImageView mImgIndicator3;
	
	/**
	 * Raw string from the account reply; it stays null until that reply arrives and is passed
	 * unchanged to the withdraw screen.
	 */
	private String mszAvailableFunds;
	
	/**
	 * Ids of the items already in mShownItems, checked on load-more to drop repeats.
	 */
	private List<String> mTransactionIds = null;
	/**
	 * listinit sets this back to true; it becomes false once a load-more page contains an id
	 * already shown, and that turns the footer load off.
	 */
	private boolean mIsLoadMore = true;   // decide  wheather loading more(true), or not(false)
	/**
	 * Zero-based value sent as "page"; listinit sets it to 0 and loadMoreTask increments it before
	 * each request.
	 */
	private int mCurrentPage = 0;  //currentpage to define the page number when request data
	/**
	 * The type of the latest listinit. Replies for another type come too late and are dropped.
	 */
	private String mszType;
    /**
     * Sent as the "pagesize" parameter on every list request.
     */
    private String mPageSize = "10";
	
    private List<MoneyRecordItem> mItems = new ArrayList<MoneyRecordItem>();
    /**
     * mShownItems is the list the adapter displays, held by reference, so it must be changed in
     * place, never reassigned. mItems buffers one response and is cleared after each copy.
     */
    private List<MoneyRecordItem> mShownItems = new ArrayList<MoneyRecordItem>();
	
	private AbPullToRefreshView mAbPullToRefreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.money_AbPullToRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		
		mTransactionIds = new ArrayList<String>();
		
		// The balance and list requests start independently, so their replies may arrive in either
		// order.
		onDataRequest();
		
		// Loads the "99" tab first; its request waits one second, and the adapter created below
		// reads mShownItems by reference, so the reply shows in whatever list it fills.
		listinit("99");
		
		mListView = (ListView)findViewById(R.id.lstvwMoneyRecord);
		mItemAdapter = new MoneyRecordItemAdapter(this, mShownItems);
		mListView.setAdapter(mItemAdapter);
		
		mImgIndicator1 = (ImageView)findViewById(R.id.imgIndicator1);
		mImgIndicator2 = (ImageView)findViewById(R.id.imgIndicator2);
		mImgIndicator3 = (ImageView)findViewById(R.id.imgIndicator3);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btnChargeNow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MoneyActivity.this, ChargeActivity.class);
				
				startActivityForResult(i, 1);
			}
		});
		
		findViewById(R.id.btnWithdraw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MoneyActivity.this, WithdrawActivity.class);
				i.putExtra("availableFunds", mszAvailableFunds);
				startActivityForResult(i, 1);
			}
		});
		
		findViewById(R.id.lyTransaction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list reloads only when switching from another tab; tapping the tab already
				// shown just keeps the same indicators.
				if (mImgIndicator1.getVisibility() == View.INVISIBLE) {
					listinit("99");
				}
				mImgIndicator1.setVisibility(View.VISIBLE);
				mImgIndicator2.setVisibility(View.INVISIBLE);
				mImgIndicator3.setVisibility(View.INVISIBLE);
			}
		});
		
		findViewById(R.id.lyRecharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mImgIndicator2.getVisibility() == View.INVISIBLE) {
					listinit("0");
				}
                mImgIndicator1.setVisibility(View.INVISIBLE);
                mImgIndicator2.setVisibility(View.VISIBLE);
                mImgIndicator3.setVisibility(View.INVISIBLE);
			}
		});
		
		findViewById(R.id.lyWithdraw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mImgIndicator3.getVisibility() == View.INVISIBLE) {
					listinit("1");
				}
				mImgIndicator1.setVisibility(View.INVISIBLE);
				mImgIndicator2.setVisibility(View.INVISIBLE);
				mImgIndicator3.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Fetches the account summary and fills the available, frozen and total labels; the available
	 * amount is also stored in the shared OwnerInfo.
	 */
	private void onDataRequest() {
		MoneyAccountRequest request = new MoneyAccountRequest();
		
		request.requestGet(null, new RequestResult() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					JSONObject content = jsonObject.getJSONObject("content");
					
					mszAvailableFunds = content.getString("availableFunds");
					setTextViewText(R.id.tvAvailable, "￥" + mszAvailableFunds);
					
					OwnerInfo ownerInfo = OwnerInfo.getInstance();
					ownerInfo.setAvailableFunds(mszAvailableFunds);
					
					String frozenFunds = content.getString("frozenFunds");
					setTextViewText(R.id.tvFrozen, "￥" + frozenFunds);
					
					// The total is the sum of both strings parsed as doubles and shown with two
					// decimals; for example, "12.5" and "3.25" give "￥15.75".
					double fTotal = Double.parseDouble(mszAvailableFunds) +
									Double.parseDouble(frozenFunds);
					setTextViewText(R.id.tvTotal, "￥" + String.format("%.2f", fTotal));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String szValue) {
				// On failure the labels keep whatever text they had before.
				Toast.makeText(MoneyActivity.this, szValue, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Fills mShownItems with page mCurrentPage of the given type, in place of what it showed.
	 */
	private void onTransactionHistoryRequest(final String type) {
		TransactionRecordsRequest request = new TransactionRecordsRequest();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("pagesize", mPageSize);
		params.put("page", String.valueOf(mCurrentPage));
    	params.put("type", type);
		request.requestGet(params, new RequestResult() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Drops a reply whose type is no longer the current tab; for example, tab "0" was
				// tapped while a "99" load was still pending.
				if (!type.equals(mszType)) {
					return;
				}
				// Ids are reset together with the list, so the load-more duplicate check compares
				// only against this fresh page.
				mTransactionIds.clear();
				mShownItems.clear();
				try {
					JSONArray content = jsonObject.getJSONArray("content");
					
					int nCount = content.length();
					
					for (int i = 0; i < nCount; i++) {
						MoneyRecordItem item = new MoneyRecordItem();
						JSONObject data = content.getJSONObject(i); 
						item.setId(data.getString("id"));
						item.setCreateDate(data.getString("createDate"));
						item.setRemark(data.getString("remark"));
						item.setAmount(data.getString("amount"));
						item.setType(data.getString("transactionType"));
						mItems.add(item);
						
						mTransactionIds.add(data.getString("id"));
					}
					// Copies the parsed page into the displayed list, then empties the buffer for
					// the next reply.
					mShownItems.addAll(mItems);
					mItems.clear();
					
					mAbPullToRefreshView.onHeaderRefreshFinish();
					// Turns the footer load back on in case a duplicate found during an earlier
					// load-more had switched it off.
					mAbPullToRefreshView.setLoadMoreEnable(true);
				}  catch (JSONException e) {
					mItems.clear();
					mAbPullToRefreshView.onHeaderRefreshFinish();
					e.printStackTrace();
				}
				
				// Runs even after a JSON error, so the list reflects whatever mShownItems holds.
				mItemAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String szValue) {
				// The shown list is left as it was; only the header animation ends.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				Toast.makeText(MoneyActivity.this, szValue, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void setTextViewText(int id, String szValue) {
		TextView tv = (TextView)findViewById(id);
		tv.setText(szValue);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the charge and the withdraw screen use request code 1; a successful return
		// refreshes the balance and reloads page 0 of the current tab.
		if (resultCode == RESULT_OK && requestCode == 1) {
			onDataRequest();
			onHeaderRefresh(mAbPullToRefreshView);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterLoad(
			AbPullToRefreshView abPullToRefreshView) {
		// The visible indicator selects the type; each tab click leaves exactly one indicator
		// visible.
		if (mImgIndicator1.getVisibility() == View.VISIBLE) {
			loadMoreTask("99");
		} else if (mImgIndicator2.getVisibility() == View.VISIBLE) {
			loadMoreTask("0");
		} else if (mImgIndicator3.getVisibility() == View.VISIBLE) {
			loadMoreTask("1");
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
		if (mImgIndicator1.getVisibility() == View.VISIBLE) {
			listinit("99");
		} else if (mImgIndicator2.getVisibility() == View.VISIBLE) {
			listinit("0");
		} else if (mImgIndicator3.getVisibility() == View.VISIBLE) {
			listinit("1");
		}
	}
	
	// List the items of money list
	private void listinit(final String type) {
			// Paging state is reset on the caller's thread before the delayed request; the reply
			// replaces the shown list.
			mszType = type;
			mCurrentPage = 0;
			mIsLoadMore = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The request is sent from this background thread after one second; an
						// interrupt or any other exception is swallowed, and nothing is then
						// loaded.
						Thread.sleep(1000);				
							onTransactionHistoryRequest(type);
					} catch (Exception e) {}
				}
			}).start();
	}
	
	// List More items of money list
	public void loadMoreTask(final String type) {
		// Incremented before the request: after page 0, the first footer pull asks for page 1, and
		// onFailure steps the value back.
		mCurrentPage++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					onDataRequestLoadMore(type);  // invoke request function
				} catch (Exception e) {}
			}
		}).start();
	}
	
    // request loading more list data
    private void onDataRequestLoadMore(final String type) {
    	TransactionRecordsRequest request = new TransactionRecordsRequest();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("pagesize", mPageSize);
		params.put("page", String.valueOf(mCurrentPage));
    	params.put("type", type);
		request.requestGet(params, new RequestResult() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A stale reply still ends the footer animation, so the footer is not left in its
				// loading state.
				if (!type.equals(mszType)) {
					mAbPullToRefreshView.onFooterLoadFinish();
					return;
				}
				try {
					JSONArray content = jsonObject.getJSONArray("content");
					
					int nCount = content.length();
					
					for (int i = 0; i < nCount; i++) {
						MoneyRecordItem item = new MoneyRecordItem();
						JSONObject data = content.getJSONObject(i); 
						
						item.setId(data.getString("id"));
						item.setCreateDate(data.getString("createDate"));
						item.setRemark(data.getString("remark"));
						item.setAmount(data.getString("amount"));
						item.setType(data.getString("transactionType"));
						
						// Each item is compared with every shown id; a match skips the item and
						// marks the list as exhausted. Example: if page 1 repeats an id from page
						// 0, only the new items are appended and load-more is disabled after this
						// batch.
						boolean isadd = true;
						if(mTransactionIds.size()>0)
						{
							for(String id : mTransactionIds)
							{
								if(id.equals(data.getString("id")))
								{
									mIsLoadMore = false;
									isadd = false;
								}
							}
						}
						if(isadd)
						{
							mTransactionIds.add(data.getString("id"));
							mItems.add(item);
						}
					}
					
					mShownItems.addAll(mItems);
					mItems.clear();
					mAbPullToRefreshView.onFooterLoadFinish();
					
					if (!mIsLoadMore) {
						mAbPullToRefreshView.setLoadMoreEnable(false);
					}
				} catch (JSONException e) {
					// Items parsed before the error are discarded instead of being appended.
					mItems.clear();
					mAbPullToRefreshView.onFooterLoadFinish();
					e.printStackTrace();
				}
				mItemAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String szValue) {
				// The same page is asked for again on the next pull.
				mCurrentPage--;
				mAbPullToRefreshView.onFooterLoadFinish();
				Toast.makeText(MoneyActivity.this, szValue, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
