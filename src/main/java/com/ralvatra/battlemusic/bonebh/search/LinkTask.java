package com.ralvatra.battlemusic.bonebh.search;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

/**
 * Turns a song URL into a playable link off the UI thread. as[0] is the URL and as[1] is the
 * source name.
 */
public class LinkTask extends AsyncTask<String,String,Integer> {
	private LinkListener listener = null;
        HttpURLConnection connection;
        /**
         * Does nothing until connection has been assigned.
         */
        public void cancelRequest(){
           if(connection!=null){connection.disconnect();}
        }
        protected Integer doInBackground(String[] strings) {
		return resolveLink(strings);
	}

	protected void onPostExecute(Integer integer) {
		handleResult(integer);
	}

	public LinkTask(LinkListener layout1) {
		listener = layout1;
	}

	protected Integer resolveLink(String as[]) {
		String s;
                s=as[0];
                // The URL comes back unchanged from SongParser.
                if("ttdt".equals(as[1])){
                    SongParser songparser = new SongParser();
                    s = songparser.resolveStreamUrl(as[0]);
                }else{
                    // After a cancel, onPostExecute never runs, so this null is not unboxed.
                    if(isCancelled())return null;
                    HulkshareSource src=new HulkshareSource(this);
                    s=src.resolveStreamUrl(as[0]);
                }
		// A cancel during resolution drops the link and returns 0.
		if (isCancelled())
            return Integer.valueOf(0);
        else
            publishProgress(new String[] {
                s
            });
		return Integer.valueOf(1);
	}

	protected void onPreExecute() {
		if (listener != null)
			listener.onStart();
	}

	protected void onProgressUpdate(String as[]) {
		if (listener != null)
			listener.onLink(as[0]);
	}

	protected void handleResult(Integer integer) {
		if (listener != null)
			listener.onFinished(integer.intValue() != 1);
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}
}
