package com.example.lwyread.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * A response body that tells its listener how many bytes have been read from it.
 */
public class ProgressResponseBody extends ResponseBody {

    /**
     * Download callbacks. onDLPrepare and onDLUpdate come on the download thread.
     */
    public interface ProgressListener {
        /** Called once before the first update with the length of this response. */
        void onDLPrepare(long totalLength);

        /**
         * @param bytesRead  bytes read in this session (not counting the offset it started from)
         * @param isFinished true once, when the body has been read to its end
         */
        void onDLUpdate(long bytesRead, boolean isFinished);

        void onDLPause();

        void onDLResume();
    }

    private final ResponseBody mBody;
    private final ProgressListener mListener;
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = Okio.buffer(source(mBody.source()));
        }
        return mSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                mListener.onDLUpdate(totalBytesRead, bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
