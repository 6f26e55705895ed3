/*
 * Backs the search results list with an in-memory list of songs plus the paging links, filling one
 * row layout per song. addSong appends a song and notifies the list view.
 */
package com.ralvatra.battlemusic.bonebh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvatra.battlemusic.bonebh.search.PageLinks;
import com.ralvatra.battlemusic.bonebh.search.Song;

import java.util.LinkedList;
import java.util.List;

class SearchResultAdapter extends BaseAdapter {
	List<Song> songs = new LinkedList<>();
	/**
	 * Holds paging links such as nextUrl for loading more results.
	 */
	PageLinks pageLinks = new PageLinks();
	
	SearchActivity activity = null;
	
	public SearchResultAdapter(SearchActivity context) {
		activity = context;
	}
	
	public int getCount() {
		return songs.size();
	}

	public Object getItem(int position) {
		return getSongAt(position);
	}

	/**
	 * Any exception from the lookup, such as a position out of range, yields null, and getView
	 * then leaves that row's text unchanged.
	 */
	public Song getSongAt(int position) {
		Song song = null;
		try {
			song = songs.get(position);
		} catch (Exception e) {
			
		}
		return song;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A new row is inflated, and its five TextViews are looked up once and stored as the tag;
		// recycled rows reuse that holder.
		if (null == view) {
			view = LayoutInflater.from(activity).inflate(R.layout.search_item, parent, false);
			SearchRowHolder holder = new SearchRowHolder();
			
			holder.rowNoView = (TextView)view.findViewById(R.id.RowNo);
			holder.songView = (TextView)view.findViewById(R.id.Song);
			holder.artistView = (TextView)view.findViewById(R.id.Artist);
			holder.albumView = (TextView)view.findViewById(R.id.Album);
			holder.sizeView = (TextView)view.findViewById(R.id.Size);
			
			view.setTag(holder);
		}
		
		SearchRowHolder holder = (SearchRowHolder) view.getTag();
		Song song = getSongAt(position);
		
		if (song != null) {
			// Rows are numbered from 1, so position 0 shows "1.".
			holder.rowNoView.setText((position + 1) + ".");
			holder.songView.setText(song.title);
			holder.sizeView.setText(song.size);

			// Only an empty artist or album is replaced by the unknown text; a null value is
			// passed to setText as it is.
			holder.artistView.setText(song.artist != null && song.artist.length() <= 0 ? activity.getResources().getString(R.string.UNKNOWN_ARTIST) : song.artist);
			holder.albumView.setText(song.album != null && song.album.length() <= 0 ? activity.getResources().getString(R.string.UNKNOWN_ALBUM) : song.album);
		}
		return view;
	}
	
	public void addSong(Song song) {
		songs.add(song);
		notifyDataSetChanged();
	}
}
