/*
 * Resolves a song URL in the background and reports to a LinkListener on the UI thread. The order
 * is onStart before the work, then onLink with the resolved link through a progress update, then
 * onFinished. The "ttdt" source resolves through SongParser. Any other source goes through
 * HulkshareSource, which is handed this task.
 */
package com.ralvatra.battlemusic.bonebh.search;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

/**
 * Turns a song URL into a playable link off the UI thread. params[0] is the URL and params[1] is
 * the source name.
 */
public class LinkTask extends AsyncTask<String,String,Integer> {
	private LinkListener listener = null;
        HttpURLConnection connection;
        /**
         * Does nothing while connection is null; no code in this class assigns it.
         */
        public void cancelRequest(){
           if(connection!=null){connection.disconnect();}
        }
        protected Integer doInBackground(String[] strings) {
		return resolveLink(strings);
	}

	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	public LinkTask(LinkListener listener) {
		this.listener = listener;
	}

	protected Integer resolveLink(String params[]) {
		String link=params[0];
                // SongParser.resolveStreamUrl returns its argument unchanged, so for "ttdt" the
                // link equals params[0].
                if("ttdt".equals(params[1])){
                    link = new SongParser().resolveStreamUrl(params[0]);
                }else{
                    if(isCancelled())return null;
                    link=new HulkshareSource(this).resolveStreamUrl(params[0]);
                }
		// A cancelled task returns 0 without publishing, so onLink is not called.
		if (isCancelled())
            return 0;
        else
            publishProgress(link);
		return 1;
	}

	protected void onPreExecute() {
		if (listener != null)
			listener.onStart();
	}

	protected void onProgressUpdate(String values[]) {
		if (listener != null)
			listener.onLink(values[0]);
	}

	protected void handleResult(Integer result) {
		// onFinished gets true for any result other than 1, including 0 and -1.
		if (listener != null)
			listener.onFinished(result != 1);
	}

	@Override
	protected void onCancelled() {
		// When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute. Clearing
		// the listener also stops any later progress callback from reaching it.
		listener = null;
	}
}
