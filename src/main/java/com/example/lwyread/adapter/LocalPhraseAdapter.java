/*
 * Backs a RecyclerView of a course's phrases, where element 0 of the data is a header row and
 * every other element is an expandable phrase row. Tapping a row's Chinese text toggles that row
 * and collapses all others. The open or closed state is kept per position in a SparseBooleanArray
 * and applied on each bind. Audio comes from local files named courseFolder/audio/<audio>.dat. A
 * single play goes through FileOperator.trueMp3Path and deletes the resulting file when playback
 * completes. playAll queues the .dat paths of all phrases through the MediaPlayerUtil singleton.
 * Adding a favorite calls the server only when the available flag passed at construction is true,
 * and destroyPlayer stops whichever player was last used.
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
import com.example.lwyread.bean.LocalPhrase;
import com.example.lwyread.util.FileOperator;
import com.example.lwyread.util.MediaPlayerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalPhraseAdapter extends RecyclerView.Adapter<LocalPhraseAdapter.WordHolder> {

    /**
     * These are the two view types: position 0 is always HEAD_VIEW and every other position is
     * NORMAL_VIEW.
     */
    public static final int HEAD_VIEW = 0;
    public static final int NORMAL_VIEW = 1;
    private static final String TAG = "LocalPhraseAdapter";
    /**
     * This holds the file for the latest single play. On completion, PlayerListenerImpl deletes
     * whatever file this field holds at that moment.
     */
    public File mp3File;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<LocalPhrase> mData;
    private MyOnClickListener mListener;
    private MediaPlayerUtil mPlayer;
    /**
     * The list is rebuilt from scratch on each playAll call.
     */
    private List<String> mPathList = null;
    /*单击的时候展开*/
    private SparseBooleanArray state = null;
    private String mCourseFolder;
    private String mAudioFolder;
    private boolean mAvailable;

    private int curExpanded = -99;

    /*
    * Data:带有头文件的数据集
    * courseFolder:课件加载的文件夹
    * available:判断收藏的时候是否可用
    * */
    public LocalPhraseAdapter(Context c, List<LocalPhrase> data, String courseFolder, boolean available) {
        state=new SparseBooleanArray();
        mContext = c;
        mData = data;
        mCourseFolder = courseFolder;
        // For example, courseFolder "/sdcard/c1" with a "/" separator gives "/sdcard/c1/audio/".
        // Audio names are appended to this folder with ".dat".
        mAudioFolder = mCourseFolder + File.separator + "audio" + File.separator;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListener = new MyOnClickListener();
        mAvailable = available;
        //默认的所有展开图的状态都是收起的
        for (int i = 0; i < mData.size(); i++) {
            state.put(i,false);
        }
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header holders look up only the title views, and phrase holders only the row views, so
        // each holder has just one set of fields filled.
        if (viewType == HEAD_VIEW) {
            View itemHead = mLayoutInflater.inflate(R.layout.item_phrase_head, parent, false);
            return new WordHolder(itemHead, true);
        } else {
            View itemNormal = mLayoutInflater.inflate(R.layout.item_phrase, parent, false);
            return new WordHolder(itemNormal, false);
        }
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == HEAD_VIEW) {
            // The header row shows the first element's Chinese and foreign text as its title and
            // subtitle.
            LocalPhrase headPhrase = mData.get(position);
            holder.mTitle.setText(headPhrase.getChinese());
            holder.mSubTitle.setText(headPhrase.getForeign());
            // A new Typeface is loaded from the asset on every bind.
            holder.mSubTitle.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));
            return;
        }

        //正常视图
        final ExpandableLayout item = ((ExpandableLayout)holder.item);
        // SparseBooleanArray returns false for missing keys, so positions added after construction
        // start collapsed.
        if (state.get(position)) {
            item.show();
        } else {
            item.hide();
        }

        LocalPhrase word = mData.get(position);
        holder.mCHN.setText(word.getChinese());
        holder.mCHN.setOnClickListener(mListener);
        holder.mCHN.setTag(position);

        // The pronunciation is appended with a space only when it is not blank, e.g. "Hello
        // (ha-lou)", and otherwise the text is just "Hello".
        if(word.getChinese_say()==null||word.getChinese_say().trim().equals("")){
            holder.mforeign.setText(word.getForeign());
        }else{
            holder.mforeign.setText(word.getForeign()+" ("+word.getChinese_say()+")");
        }

        holder.mforeign.setTypeface(Typeface.createFromAsset(MyApplication.getGlobalContext().getAssets(), "fonts/SaysetOT.ttf"));

        holder.mPlay2.setOnClickListener(mListener);
        holder.mPlay2.setTag(position);
        holder.mPlay.setVisibility(View.INVISIBLE);
        // Hidden when the trimmed audio name is empty or "00000"; playAll leaves these out too.
        if (word.getAudio() == null || word.getAudio().trim().equals("") || word.getAudio().trim().equals("00000")) {
            holder.mPlay2.setVisibility(View.INVISIBLE);
        } else {
            holder.mPlay2.setVisibility(View.VISIBLE);
        }
        holder.mFavorite.setOnClickListener(mListener);
        holder.mFavorite.setTag(position);
        holder.mCopy.setOnClickListener(mListener);
        holder.mCopy.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is a header, so the data must start with a header element. Empty
        // data gives zero rows and nothing is bound.
        if (position == 0) {
            return HEAD_VIEW;
        }
        return NORMAL_VIEW;
    }

    /**
     * Sets false for every position from 0 to size-1, which collapses all rows.
     */
    public void resetState(){
        for (int i = 0; i < mData.size(); i++) {
            state.put(i,false);
        }
    }

    /*添加到收藏*/
    private void addFavorite(final View v, int phraseId) {
        // Without a stored user id, the method returns before any request is sent.
        int userId = Global.getmIniUser(mContext).getInt("Id", -1);
        if (userId == -1) {
            return;
        }
        Global.getHttpService().addFavorite(userId, phraseId).enqueue(new Callback<AddFavorite>() {
            @Override
            public void onResponse(Call<AddFavorite> call, Response<AddFavorite> response) {
                if (!response.isSuccessful()) {
                    return;
                }

                // A body code of 0 fills the star. Any other code shows the activation dialog.
                // HTTP error statuses are dropped without a message.
                if (response.body().getCode() == 0) {
                    Global.showToast(mContext, "添加收藏成功！");
                    ((ImageView) v).setImageResource(R.drawable.ic_star_on);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("激活课件后才能收藏");
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(Call<AddFavorite> call, Throwable t) {
                Global.showToast(mContext, t.getMessage());
            }
        });

    }

    /**
     * Nulling the field is safe for later plays, because both a play click and playAll fetch the
     * singleton again before using it.
     */
    public void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    /*播放单个音频时更新播放按钮，播放完成后删除临时文件*/
    private class PlayerListenerImpl implements PlayerListener {

        /**
         * This is the play button that was clicked. Its icon and clickability follow the playback.
         */
        View view;

        public PlayerListenerImpl(View v) {
            view = v;
        }

        @Override
        public void onMediaStart() {

        }

        @Override
        public void onMediaPause() {

        }

        @Override
        public void onMediaPrepare() {
            // The button is disabled and shows pause while playing, so a repeat tap cannot restart
            // the same audio.
            view.setClickable(false);
            ((ImageView) view).setImageResource(R.drawable.ic_pause);
        }

        @Override
        public void onMediaComplete() {
            // This restores the play icon and re-enables the button, then deletes the file
            // prepared for this play.
            view.setClickable(true);
            ((ImageView) view).setImageResource(R.drawable.ic_play);
            if (mp3File!=null){
                mp3File.delete();
            }
        }

        @Override
        public void onMediaError() {
            Global.showToast(mContext, "播放失败");
        }
    }

    public void playAll(PlayerListener listener) throws IOException {
        mPathList = new ArrayList<>();
        // Starting at 1 skips the header. For example, data [head, a with "A1", b with "00000", c
        // with null] gives only ".../audio/A1.dat".
        for (int i = 1; i < mData.size(); i++) {
            LocalPhrase phrase = mData.get(i);
            if (phrase.getAudio() != null && !phrase.getAudio().trim().equals("00000") &&
                    !phrase.getAudio().equals("null") && !phrase.getAudio().trim().equals("")) {
                mPathList.add(mAudioFolder + phrase.getAudio() + ".dat");
            }
        }
        mPlayer = MediaPlayerUtil.getInstance();
        // The listener is registered before the emptiness check, so init runs even when there is
        // nothing to play.
        mPlayer.init(listener, 0, 1);
        if (mPathList.size() != 0) {
            mPlayer.playAllLocal(mPathList);
        } else {
            Global.showToast(MyApplication.getGlobalContext(), "没有音频可播放");
        }
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder.
            int pos = (int) v.getTag();
            LocalPhrase phrase = mData.get(pos);
            switch (v.getId()) {
                case R.id.tv_phrase_chn:
                    // 展开/收起
                    boolean expand = state.get(pos);
                    resetState();
                    state.put(pos,!expand);
                    notifyDataSetChanged();
                    curExpanded = pos;
                    break;

                case R.id.iv_phrase_play2:
                    mPlayer = MediaPlayerUtil.getInstance();
                    // The listener is tied to the clicked button so its callbacks update that
                    // icon.
                    mPlayer.init(new PlayerListenerImpl(v), 0, 0);
                    String mp3Path = mAudioFolder + phrase.getAudio() + ".dat";
                    // If no file is returned, nothing is played, but the path is still logged.
                    mp3File = FileOperator.trueMp3Path(mp3Path);
                    if (mp3File != null) {
                        mPlayer.playLocal(mp3File.getAbsolutePath());
                    }
                    Log.e(TAG, mAudioFolder + phrase.getAudio() + ".dat");
                    break;

                case R.id.iv_phrase_favorite:
                    // The flag from the constructor decides whether the server is called or only a
                    // toast is shown.
                    if (mAvailable) {
                        addFavorite(v, phrase.getId());
                    } else {
                        Global.showToast(mContext, "您好，请先激活后再收藏，谢谢！");
                    }
                    break;

                case R.id.iv_phrase_copy:
                    ClipboardManager cmb = null;
                    try {
                        cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("phrase", phrase.getForeign()));
                        Global.showToast(mContext, "复制完成！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Header holders leave the phrase fields null, and phrase holders leave the title fields null.
     * onBindViewHolder reads fields by view type, so it never touches the null ones.
     */
    class WordHolder extends RecyclerView.ViewHolder {
        //头部文字
        private TextView mTitle;
        private TextView mSubTitle;

        //收缩布局
        private View item;
        private TextView mCHN;//中文
        private TextView mforeign;//外语
        private ImageView mPlay;//播放
        private ImageView mPlay2;//播放
        private ImageView mFavorite;//收藏
        private ImageView mCopy;//复制
        private boolean mIsHead;

        public WordHolder(View itemView, boolean isHead) {
            super(itemView);
            mIsHead = isHead;
            if (mIsHead) {
                //如果是头部
                mTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_title);
                mSubTitle = (TextView) itemView.findViewById(R.id.tv_phraseHead_subTitle);
            }else{
                // This is the whole row view. onBindViewHolder casts it to ExpandableLayout, so
                // the root of item_phrase must be one.
                item=itemView;
                mCHN = (TextView) itemView.findViewById(R.id.tv_phrase_chn);
                mforeign = (TextView) itemView.findViewById(R.id.tv_phrase_foreign);
                mPlay = (ImageView) itemView.findViewById(R.id.iv_phrase_play);
                mPlay2 = (ImageView) itemView.findViewById(R.id.iv_phrase_play2);
                mFavorite = (ImageView) itemView.findViewById(R.id.iv_phrase_favorite);
                mCopy = (ImageView) itemView.findViewById(R.id.iv_phrase_copy);

            }

        }
    }
}
