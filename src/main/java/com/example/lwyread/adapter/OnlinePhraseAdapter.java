/*
 * Binds a list of phrases into a RecyclerView where position 0 is a heading row and every later
 * position is an expandable phrase row with play, favorite and copy buttons. One shared
 * MyOnClickListener handles all those buttons, and each view carries its adapter position as its
 * tag so the listener can look up the phrase. A SparseBooleanArray keyed by position records which
 * rows are expanded, and tapping a row's Chinese text collapses all rows, flips that one and
 * refreshes the list. Audio goes through the MediaPlayerUtil instance kept in mPlayer, either one
 * clip per tap or all clips in turn through playAll, and destroyPlayer stops it.
 */
package com.example.lwyread.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.MyApplication;
import com.example.lwyread.R;
import com.example.lwyread.bean.AddFavorite;
import com.example.lwyread.bean.Section;
import com.example.lwyread.util.MediaPlayerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlinePhraseAdapter extends RecyclerView.Adapter<OnlinePhraseAdapter.WordHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * Index 0 is always rendered as the heading, so phrase rows start at index 1; the caller's
     * list is kept by reference.
     */
    private List<Section.OnlinePhrase> mData;
    private Context mContext;
    private MyOnClickListener mListener;
    /**
     * Inserted as a path segment in every audio URL built by playAll and by the single-clip play
     * button.
     */
    private String mCid;
    /**
     * When false, the favorite button only shows a toast and no request is sent.
     */
    private boolean mAvailable;
    private static final String TAG = "OnlinePhraseAdapter";

    /**
     * getItemViewType returns HEAD_VIEW only for position 0 and NORMAL_VIEW for every other
     * position.
     */
    public static final int NORMAL_VIEW = 1;
    public static final int HEAD_VIEW = 0;

    int pos;
    private int curExpanded=-99;   //上次展开项
    /**
     * Expanded flag per position; a missing key reads as false, so untouched rows stay collapsed.
     */
    private SparseBooleanArray state=new SparseBooleanArray();


    public OnlinePhraseAdapter(Context context, List<Section.OnlinePhrase> data, String cid, boolean available) {
        mContext = context;
        mData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListener = new MyOnClickListener();
        mCid = cid;
        mAvailable = available;

        for(int i=0;i<mData.size();i++){
            state.put(i, false);
        }
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WordHolder holder;
        View view;
        if (viewType == HEAD_VIEW) {
            view = mLayoutInflater.inflate(R.layout.item_phrase_head, parent, false);
            holder = new WordHolder(view, true);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_phrase, parent, false);
            holder = new WordHolder(view, false);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        if (getItemViewType(position) == HEAD_VIEW) {
            Section.OnlinePhrase phrase = mData.get(position);
            holder.mTitle.setText(phrase.getChinese());
            holder.mSubTitle.setText(phrase.getForeign());
            holder.mSubTitle.setTypeface(Typeface.createFromAsset(
                    MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));
        } else {

            // Expansion is reapplied on every bind because holders are recycled; without it a
            // reused view would keep the previous row's open or closed state.
            if (state.get(position)) {
                ((ExpandableLayout) holder.item).show();
            } else {
                ((ExpandableLayout) holder.item).hide();
            }

            Section.OnlinePhrase phrase = mData.get(position);
            holder.mCHN.setText(phrase.getChinese());
            holder.mCHN.setOnClickListener(mListener);
            // The listener reads this tag back to find the phrase, and rebinding resets it so a
            // recycled view points at its current row.
            holder.mCHN.setTag(position);

            // A non-blank pronunciation is appended in parentheses, so foreign "abc" with
            // chinese_say "xy" shows "abc (xy)".
            if (phrase.getChinese_say() != null && !phrase.getChinese_say().trim().equals("")) {
                holder.mForeign.setText(phrase.getForeign() + " (" + phrase.getChinese_say() + ")");
            } else {
                holder.mForeign.setText(phrase.getForeign());
            }
            holder.mForeign.setTypeface(Typeface.createFromAsset(
                    MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));

            //播放
            if (phrase.getAudio() != null && !phrase.getAudio().trim().equals("") && !phrase.getAudio().trim().equals("00000")) {
                // The button shows only when the audio name is non-null, non-blank and not
                // "00000"; INVISIBLE rather than GONE keeps its space so rows line up.
                holder.mPlay2.setVisibility(View.VISIBLE);
            } else {
                holder.mPlay2.setVisibility(View.INVISIBLE);
            }

            // mPlay is always hidden; only mPlay2 gets a listener.
            holder.mPlay.setVisibility(View.INVISIBLE);
            holder.mPlay2.setOnClickListener(mListener);
            holder.mPlay2.setTag(position);

            holder.mFavorite.setOnClickListener(mListener);
            holder.mFavorite.setTag(position);

            holder.mCopy.setOnClickListener(mListener);
            holder.mCopy.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEAD_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    /**
     * 重置展开状态
     */
    public void resetState(){
        // Clears every expanded flag; the click handler calls it before setting one row, which
        // keeps at most one row expanded.
        for(int i=0;i<=mData.size();i++){
            state.put(i, false);
        }
    }

    /**
     * 添加用户收藏
     * @param phraseId
     */
    private void addFavorite(final View view, int phraseId) {
        // A user id of -1, the default when no "Id" is stored, is treated as not logged in and no
        // request is made.
        int userId = Global.getmIniUser(mContext).getInt("Id", -1);
        if (userId == -1) {
            Global.showToast(mContext, "请先登陆再尝试收藏！");
            return;
        }
        Call<AddFavorite> call = Global.getHttpService().addFavorite(userId, phraseId);
        // The request runs asynchronously; an HTTP error response falls through both branches
        // below and shows nothing.
        call.enqueue(new Callback<AddFavorite>() {
            @Override
            public void onResponse(Call<AddFavorite> call, Response<AddFavorite> response) {
                Log.e(TAG, response.raw().toString());
                if (response.isSuccessful()) {
                    // Code 0 means the favorite was stored and the tapped star is switched on; any
                    // other code opens a dialog asking for activation.
                    if (response.body().getCode() == 0) {
                        Global.showToast(mContext, "添加收藏成功！");
                        ((ImageView) view).setImageResource(R.drawable.ic_star_on);
                    } else {
                        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(mContext);
                        mBuilder.setMessage("激活课件后才能收藏");
                        android.support.v7.app.AlertDialog mDialog = mBuilder.create();
                        mDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AddFavorite> call, Throwable t) {
                // Network or conversion failures surface only as a toast with the throwable's
                // message.
                Global.showToast(mContext, t.getMessage());
            }
        });
    }

    /**
     * Holds either the header views or the row views depending on isHead; the other set stays
     * null.
     */
    class WordHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mSubTitle;

        private View item;
        private TextView mCHN;
        private TextView mForeign;
        private ImageView mPlay;
        private ImageView mPlay2;
        private ImageView mFavorite;
        private ImageView mCopy;

        private boolean mIsHead;

        public WordHolder(View itemView, boolean isHead) {
            super(itemView);
            mIsHead = isHead;
            if (mIsHead) {
                mTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_title);
                mSubTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_subTitle);
            } else {
                // The root view is cast to ExpandableLayout in onBindViewHolder, so the
                // item_phrase layout's root must be one.
                item = itemView;
                mCHN = (TextView) itemView.findViewById(R.id.tv_phrase_chn);
                mForeign = (TextView) itemView.findViewById(R.id.tv_phrase_foreign);
                mPlay = (ImageView) itemView.findViewById(R.id.iv_phrase_play);
                mPlay2 = (ImageView) itemView.findViewById(R.id.iv_phrase_play2);
                mFavorite = (ImageView) itemView.findViewById(R.id.iv_phrase_favorite);
                mCopy = (ImageView) itemView.findViewById(R.id.iv_phrase_copy);
            }
        }
    }

    //释放播放器资源
    public void destroyPlayer() {
        // After stopping, the reference is cleared, so a second call does nothing.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    /**
     * Reassigned from MediaPlayerUtil.getInstance() by both playAll and the single-clip play
     * button.
     */
    private MediaPlayerUtil mPlayer;
    //播放
    public void playAll(PlayerListener listener) throws IOException {
        List<String> audios = new ArrayList<>();
        // Starts at 1 to skip the header entry. Entries whose audio is null, blank or "00000" are
        // left out, as the rows hide their play button for them.
        for (int i = 1; i < mData.size(); i++) {
            if (!(mData.get(i).getAudio() == null) && !mData.get(i).getAudio().trim().equals("00000") && !mData.get(i).getAudio().trim().equals("")) {
                // Each URL joins the course id and the audio name with an ".mp3" suffix, in the
                // same form the single-clip button builds.
                audios.add("http://203.0.113.10:8080/MinLanWeb/file_source/" + mCid + "/source/audio/" + mData.get(i).getAudio() + ".mp3");
            }
        }
        mPlayer = MediaPlayerUtil.getInstance();
        // init is called before playAllOnline, as the single-clip path also does before
        // playOnline.
        mPlayer.init(listener, 1, 1);
        mPlayer.playAllOnline(audios);
    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every view wired to this listener must have its position tag set in
            // onBindViewHolder, or unboxing the tag fails.
            Section.OnlinePhrase phrase = mData.get((int) v.getTag());
            switch (v.getId()) {
                case R.id.iv_phrase_play2:
                    String path = "http://203.0.113.10:8080/MinLanWeb/file_source/" + mCid + "/source/audio/" + phrase.getAudio() + ".mp3";
                    // An unreachable audio file shows a toast and returns before any player is set
                    // up.
                    if (!MediaPlayerUtil.isNetFileAvailable(path)) {
                        Global.showToast(mContext, "录音正在紧张制作中...");
                        return;
                    }
                    // A final copy lets the anonymous PlayerListener change this button's icon and
                    // clickability.
                    final View view = v;
                    //新建播放器
                    mPlayer = MediaPlayerUtil.getInstance();
                    mPlayer.init(new PlayerListener() {
                        @Override
                        public void onMediaStart() {
                        }

                        @Override
                        public void onMediaPrepare() {
                            // While a clip plays the button is unclickable and shows a pause icon;
                            // completion restores the play icon and clickability.
                            view.setClickable(false);
                            ((ImageView) view).setImageResource(R.drawable.ic_pause);
                        }

                        @Override
                        public void onMediaComplete() {
                            view.setClickable(true);
                            ((ImageView) view).setImageResource(R.drawable.ic_play);
                        }

                        @Override
                        public void onMediaPause() {
                        }

                        @Override
                        public void onMediaError() {
                            Global.showToast(mContext, "播放失败");
                        }
                    }, 1, 0);
                    mPlayer.playOnline(path);
                    break;

                case R.id.iv_phrase_favorite:
                    // Favoriting is allowed only when the adapter was built with available set to true.
                    if (mAvailable == true) {
                        addFavorite(v, phrase.getId());
                    } else {
                        Global.showToast(mContext, "您好，请先激活后再收藏，谢谢！");
                    }
                    break;
                case R.id.iv_phrase_copy:
                    try {
                        ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip holds the Chinese text, a newline, then the foreign text; any
                        // exception is printed and no toast appears.
                        cbm.setPrimaryClip(ClipData.newPlainText("phrase", phrase.getChinese() + "\n" + phrase.getForeign()));
                        Global.showToast(mContext, "复制完成！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_phrase_chn:
                    int position = (int) v.getTag();
                    // Example: with row 3 open, tapping row 5 reads false, collapses row 3 and
                    // opens row 5; tapping row 5 again reads true and leaves every row closed.
                    // notifyDataSetChanged rebinds all rows so both changes show.
                    boolean expanded = state.get(position);
                    resetState();
                    state.put(position, !expanded);
                    notifyDataSetChanged();
                    curExpanded = position;
                    break;
                default:
                    break;

            }
        }
    }
}
