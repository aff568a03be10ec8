/*
 * Backs a ListView of favorite phrases, one row per Favorites.Phrase, with the Chinese text, the
 * foreign text with its pronunciation, a play button, a filled star and a copy button. One shared
 * click listener handles every row and finds the phrase through the position stored in the tag of
 * the clicked view. Play builds an online audio address from the phrase's cidstr and audio name
 * and hands it to the MediaPlayerUtil singleton. Its prepare and complete callbacks set and clear
 * mPlaying and redraw the list, so getView can show the pause icon on the right row. The star
 * sends a cancel-favorite request, and copy puts the foreign text on the clipboard.
 */
package com.example.lwyread.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.bean.AddFavorite;
import com.example.lwyread.bean.Favorites;
import com.example.lwyread.util.MediaPlayerUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAdapter extends BaseAdapter {
    private static final String TAG = "FavoriteAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is stored as given and read by index, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private List<Favorites.Phrase> mData;
    /**
     * A single listener instance serves all rows. It tells rows apart only by the Integer position
     * tag set in getView.
     */
    private MyOnClickListener mListener;
    /**
     * Fetched again from the singleton on each play click rather than in the constructor.
     */
    private MediaPlayerUtil mPlayer;
    //正在播放的短语，没有时为null
    private Favorites.Phrase mPlaying;

    public FavoriteAdapter(Context mContext, List<Favorites.Phrase> mData) {
        this.mContext = mContext;
        this.mData = mData;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListener = new MyOnClickListener();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a phrase when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built only when a new row is inflated. Recycled rows bring their holder
        // back through the view tag.
        if(convertView==null){
            convertView=mLayoutInflater.inflate(R.layout.item_phrase,parent,false);
            WordHolder holder=new WordHolder();
            holder.mCHN=(TextView)convertView.findViewById(R.id.tv_phrase_chn);
            holder.mforeign=(TextView) convertView.findViewById(R.id.tv_phrase_foreign);
            holder.mPlay=(ImageView) convertView.findViewById(R.id.iv_phrase_play);
            holder.mPlay2=(ImageView) convertView.findViewById(R.id.iv_phrase_play2);
            holder.mFavorite=(ImageView)convertView.findViewById(R.id.iv_phrase_favorite);
            holder.mCopy=(ImageView) convertView.findViewById(R.id.iv_phrase_copy);
            convertView.setTag(holder);
        }
        Favorites.Phrase word= mData.get(position);
        WordHolder holder=(WordHolder)convertView.getTag();
        holder.mCHN.setText(word.getChinese());
        // The pronunciation is added in parentheses with no space, e.g. foreign "Hello" and
        // chinese_say "ha-lou" give "Hello(ha-lou)".
        holder.mforeign.setText(word.getForeign()+"("+word.getChinese_say()+")");
        // The listener and position tag are set on every bind because a recycled view still
        // carries the tag of the row it showed before.
        holder.mPlay2.setOnClickListener(mListener);
        holder.mPlay2.setTag(position);
        // Only null, "" or a single space hide the button. A value of two spaces still shows it.
        // INVISIBLE keeps the button's space in the row.
        if(word.getAudio()==null||word.getAudio().equals("")||word.getAudio().equals(" ")){
            holder.mPlay2.setVisibility(View.INVISIBLE);
        } else {
            holder.mPlay2.setVisibility(View.VISIBLE);
        }
        // Only the row of the phrase that is playing shows the pause icon and ignores clicks.
        holder.mPlay2.setClickable(word != mPlaying);
        holder.mPlay2.setImageResource(word == mPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        // The other play icon is always hidden here, so only mPlay2 plays audio.
        holder.mPlay.setVisibility(View.INVISIBLE);
        holder.mFavorite.setOnClickListener(mListener);
        // The star is reset to filled on each bind, so a star emptied by a cancel shows filled
        // again when the row is redrawn while the phrase is still in mData.
        holder.mFavorite.setImageResource(R.drawable.ic_star_on);
        holder.mFavorite.setTag(position);
        holder.mCopy.setOnClickListener(mListener);
        holder.mCopy.setTag(position);

        return convertView;
    }

    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in getView for this exact view.
            Favorites.Phrase phrase=mData.get((Integer) v.getTag());
            switch (v.getId()){
                case R.id.iv_phrase_play2:
                    // The address is the server path, then cidstr, then "/source/audio/", then the
                    // audio name with ".mp3" appended.
                    String url = "http://203.0.113.10:8080/MinLanWeb/file_source/" +
                            phrase.getCidstr() + "/source/audio/" + phrase.getAudio()+".mp3";
                    Log.e(TAG, url);
                    // Each click passes a new listener to init before playOnline, and that
                    // listener captures the clicked phrase.
                    mPlayer = MediaPlayerUtil.getInstance();
                    // The callbacks mark the clicked phrase and redraw the list, so the icon
                    // follows the phrase even when its row view is reused for another one.
                    mPlayer.init(new PlayerListener() {
                        @Override
                        public void onMediaStart() {

                        }

                        @Override
                        public void onMediaPause() {

                        }

                        @Override
                        public void onMediaPrepare() {
                            mPlaying = phrase;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onMediaComplete() {
                            mPlaying = null;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onMediaError() {
                            // The error callback only shows a toast and leaves mPlaying as it was.
                            Global.showToast(mContext, "播放失败");

                        }
                    }, 1, 0);
                    mPlayer.playOnline(url);
                    
                    break;
                case R.id.iv_phrase_copy:
                    ClipboardManager cmb = null;
                    // Any exception from the clipboard service is caught and printed, so no toast
                    // appears when copying fails.
                    try {
                        cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("phrase",phrase.getForeign()));
                        Global.showToast(mContext, "复制完成！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.iv_phrase_favorite:
                    // The star view is passed along so the async callback can change its icon.
                    cancalFavorite(v, phrase.getId());
                    break;
            }
        }
    }

    /**
     * 发送取消收藏的请求
     */
    private void cancalFavorite(final View v, int phraseId) {
        // The user id comes from Global's stored user settings with -1 as the default. Without a
        // stored user the method returns before any request is sent.
        int userId = Global.getmIniUser(mContext).getInt("Id", -1);
        if (userId == -1) {
            return;
        }
        // The request is enqueued asynchronously, and Retrofit on Android delivers the callbacks
        // on the main thread, so they may touch views directly.
        Global.getHttpService().cancelFavorite(userId, phraseId).enqueue(new Callback<AddFavorite>() {
            @Override
            public void onResponse(Call<AddFavorite> call, Response<AddFavorite> response) {
                // An HTTP error status is dropped without any message to the user.
                if (!response.isSuccessful()) {
                    return;
                }

                // A body code of 0 means success and only empties the star. The phrase stays in
                // mData. Any other code shows the activation dialog.
                if (response.body().getCode() == 0) {
                    Global.showToast(mContext, "取消收藏成功！");
                    ((ImageView) v).setImageResource(R.drawable.ic_star_off);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("激活课件后才能收藏");
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(Call<AddFavorite> call, Throwable t) {
                // A network or conversion failure shows the throwable's message as a toast.
                Global.showToast(mContext, t.getMessage());
            }
        });
    }

    /**
     * Caches the row's view lookups so findViewById runs only once per inflated row.
     */
    class WordHolder{
        TextView mCHN;
        TextView mforeign;
        ImageView mPlay;
        ImageView mPlay2;
        ImageView mFavorite;
        ImageView mCopy;
    }
}
