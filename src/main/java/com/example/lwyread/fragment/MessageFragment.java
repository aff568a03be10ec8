/*
 * Fetches the user's unread messages from the server and shows them in a swipe-to-delete list.
 * Tapping a row fetches that message's detail, puts the row into the result Intent and finishes
 * the host activity. onCreateView wires up the list and starts initData. The rows live in mData,
 * which both the click handler and MsgAdapter read. MessageItem is the Parcelable row that carries
 * the data back to the caller.
 */
package com.example.lwyread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.OnDeleteListioner;
import com.example.lwyread.R;
import com.example.lwyread.adapter.MsgAdapter;
import com.example.lwyread.bean.Unread;
import com.example.lwyread.bean.UnreadDetail;
import com.example.lwyread.view.DelSlideListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends Fragment
                             implements AdapterView.OnItemClickListener,
                                        OnDeleteListioner {

    private static final String TAG ="MessageFragment";
    private DelSlideListView mListView;
    /**
     * Shared by the adapter and onItemClick, so a list position indexes straight into it.
     */
    private List<MessageItem> mData = new ArrayList<>();
    private SharedPreferences mIni;
    /**
     * Icon chosen per question type in initData: type 0 picks the first entry, type 1 the second
     * and any other value the third.
     */
    private int[] mIcons = new int[]{R.drawable.ic_msg_text,R.drawable.ic_msg_pic,R.drawable.ic_msg_sound};
    private MsgAdapter mAdapter;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, null);
        mListView = (DelSlideListView) view.findViewById(R.id.lv_msg_all);
        mListView.setOnItemClickListener(this);
        mListView.setDeleteListioner(this);
        // Must be read before initData runs, since initData needs the stored Id and Token.
        mIni = Global.getmIniUser(getContext());
        initData();

        return view;
    }

    /**
     * Results replace what mData held, so a view created again lists each message once.
     */
    private void initData() {
        Call<Unread> call = Global.getHttpService().getUnread(
                mIni.getInt("Id",-1), mIni.getString("Token",""));
        call.enqueue(new Callback<Unread>() {
            @Override
            public void onResponse(Call<Unread> call, Response<Unread> response) {
                Unread msg = response.body();
                // Only a 2xx response whose body code is 0 changes the list. Other codes and
                // network failures leave mData and the adapter as they were.
                if (response.isSuccessful() && msg.getCode() == 0) {
                    mData.clear();
                    Unread.Data[] arr = msg.getData();
                    MessageItem item;
                    for (int i=0;i<arr.length;i++) {
                        int recType = arr[i].getQstType();
                        item = new MessageItem();
                        // For example, recType 1 gets the second icon and a stored qstType of 2.
                        // The stored type is always the server's value plus one.
                        item.setIcon(recType==0?mIcons[0]:(recType==1)?mIcons[1]:mIcons[2]);
                        item.setQstType(recType+1);
                        item.setTitle("new:");
                        item.setMsg(arr[i].getQstCon().toString());
                        item.setId(arr[i].getId());
                        item.setAswType(arr[i].getAswType());
                        mData.add(item);
                    }
                    // The adapter is built over mData itself, so a later load into the same list
                    // view only needs a notify after mData changes.
                    if (mListView.getAdapter() == null) {
                        mAdapter = new MsgAdapter(getContext(),mData);
                        mListView.setAdapter(mAdapter);
                    }
                    else
                        mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Unread> call, Throwable e) {
            }
        });
    }

    @Override
    public void onBack() {

    }

    /**
     * Every row may be swiped for deletion.
     */
    @Override
    public boolean isCandelete(int index){

        return true;
    }

    @Override
    public void onDelete(int index) {

    }

    /**
     * Position i indexes mData directly. The item is final so the callback can fill in the
     * question and answer content on that same object.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final MessageItem messageItem = mData.get(i);
        int userid = mIni.getInt("Id",-1);
        String token = mIni.getString("Token","");
        int qstId = messageItem.getId();
        Call<UnreadDetail> callDetail = Global.getHttpService().getUnreadDetail(
                userid,token,qstId);
        callDetail.enqueue(new Callback<UnreadDetail>() {
            @Override
            public void onResponse(Call<UnreadDetail> call,
                                   Response<UnreadDetail> response) {
                // The reply may arrive after the fragment has left its activity. getActivity() is
                // null then, and the reply is dropped.
                if(response.isSuccessful() && getActivity() != null) {
                    UnreadDetail rep = response.body();
                    if (rep.getCode() == 0) {
                        UnreadDetail.Data data = rep.getData();
                        messageItem.setQstCon(data.getQstCon());
                        messageItem.setAswCon(data.getAswCon());
                        Intent intent = new Intent();
                        // MessageItem being Parcelable is what lets it travel as an Intent extra
                        // back to the activity that asked for this result.
                        intent.putExtra("item",messageItem);
                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();
                    }
                    else {
                        Global.showToast(getContext(),rep.getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<UnreadDetail> call, Throwable t) {
                Log.e(TAG,String.valueOf(t.getMessage()));
            }
        });


    }

    /**
     * One message row. writeToParcel and the Parcel constructor must keep the same field order,
     * because a Parcel is read back strictly in sequence. A field added to one must be added at
     * the same position in the other.
     */
    public static class MessageItem implements Parcelable{
        int id;
        int mIcon;
        int qstType;
        String title;
        String msg;
        String qstCon;
        String aswCon;
        int aswType;

        public int getAswType() {
            return aswType;
        }

        public void setAswType(int aswType) {
            this.aswType = aswType;
        }

        public String getAswCon() {
            return aswCon;
        }

        public void setAswCon(String aswCon) {
            this.aswCon = aswCon;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public MessageItem() {
        }

        public int getIcon() {
            return mIcon;
        }

        public void setIcon(int mIcon) {
            this.mIcon = mIcon;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getQstCon() {
            return qstCon;
        }

        public void setQstCon(String qstCon) {
            this.qstCon = qstCon;
        }

        public int getQstType() {
            return qstType;
        }

        public void setQstType(int qstType) {
            this.qstType = qstType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents(){
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(id);
            parcel.writeInt(mIcon);
            parcel.writeInt(qstType);
            parcel.writeString(title);
            parcel.writeString(msg);
            parcel.writeString(qstCon);
            parcel.writeString(aswCon);
            parcel.writeInt(aswType);
        }

        protected MessageItem(Parcel in){
            id     = in.readInt();
            mIcon  = in.readInt();
            qstType = in.readInt();
            title  = in.readString();
            msg    = in.readString();
            qstCon = in.readString();
            aswCon = in.readString();
            aswType= in.readInt();
        }

        /**
         * Required by Parcelable so Android can rebuild items from the Intent extra.
         */
        public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
            @Override
            public MessageItem createFromParcel(Parcel parcel) {
                return new MessageItem(parcel);
            }

            @Override
            public MessageItem[] newArray(int i) {
                return new MessageItem[i];
            }
        };
    }
}
