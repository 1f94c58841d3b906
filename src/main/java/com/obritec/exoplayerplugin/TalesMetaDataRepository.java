/*
 * Keeps a fixed catalogue of 22 TaleMetaData entries, built once in the constructor, and turns a
 * caller-chosen array of catalogue positions into two parallel lists of m1 items, plus a fixed
 * white-noise list of two. Main items use each entry's taleVOResource and additional items use its
 * taleAdditionalAudioResource; both kinds are given the entry through builder.r. The getters cast
 * mediaItem.b.h to TaleMetaData. BuildMediaItems must run before the list getters return anything
 * but null and before the index-based InvalidateCurrentTaleMetaData; InvalidateCurrentTaleMetaData
 * sets the current-tale fields that the GetCurrent getters read.
 */
package com.obritec.exoplayerplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import c.a.a.a.b3.d0;
import c.a.a.a.m1;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a sort of Repository, which stores logic and data for our tales and lullabies
 */
public class TalesMetaDataRepository
{
	/**
	 * Handed out as IndexInActivity by buildMainMediaItem, and reset to 0 only when mainMediaItems
	 * is first built, so the values follow the order of mainMediaItems.
	 */
	private int curTaleIndexInActivity;

	/**
	 * Each of the three lists is built at most once; a later BuildMediaItems call with different
	 * indexes leaves them unchanged.
	 */
	private ArrayList<m1> mainMediaItems;
	private ArrayList<m1> additionalMediaItems;
	private ArrayList<m1> whiteNoiseMediaItems;

	// store all the possible tales and lullabies on the device
	// here
	private ArrayList<TaleMetaData> innerTaleList;

	/**
	 * Used only during construction, to resolve display strings and decode the preview bitmaps.
	 */
	private final Context serviceContext;

	/**
	 * Starts empty and changes only together with CurrentTaleMetaData, in
	 * InvalidateCurrentTaleMetaData(m1), where it takes mediaItem.a.
	 */
	public String CurrentTaleMediaId = "";
	public TaleMetaData CurrentTaleMetaData;

	public TalesMetaDataRepository(Context context)
	{
		serviceContext = context;
		// All 22 strings and bitmaps are resolved here, so construction does this work eagerly on
		// the calling thread.
		buildInnerTaleList();
	}

	private void buildInnerTaleList()
	{
		// The only caller is the constructor, so the guard always passes there; a second call
		// would be a no-op.
		if (innerTaleList == null)
		{
			// Anonymous ArrayList subclass filled by an instance initializer. Position i holds the
			// entry whose first argument is i, so the indexes given to BuildMediaItems address
			// entries directly through get.
			innerTaleList = new ArrayList<TaleMetaData>()
			{{
					add(new TaleMetaData(0, 1, R.raw.moths, R.raw.lullaby2, "Moths", serviceContext.getString(R.string.tale_displayname_moths),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_moths)));
					add(new TaleMetaData(1, 1, R.raw.dusk, R.raw.lullaby1, "Dusk", serviceContext.getString(R.string.tale_displayname_dusk),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_dusk)));
					add(new TaleMetaData(2, 1, R.raw.sandwoman, R.raw.lullaby2, "Sandwoman", serviceContext.getString(R.string.tale_displayname_sandwoman),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_sandwoman)));
					add(new TaleMetaData(3, 1, R.raw.sleepy, R.raw.lullaby1, "Sleepy", serviceContext.getString(R.string.tale_displayname_sleepy),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_sleepy)));
					add(new TaleMetaData(4, 1, R.raw.lapa, R.raw.lullaby2, "Lapa", serviceContext.getString(R.string.tale_displayname_lapa),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_lapa)));
					add(new TaleMetaData(5, 1, R.raw.spliuh, R.raw.lullaby1, "Spliuh", serviceContext.getString(R.string.tale_displayname_spliuh),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_spliuh)));
					add(new TaleMetaData(6, 1, R.raw.dream, R.raw.lullaby3, "Dream", serviceContext.getString(R.string.tale_displayname_dream),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_dream)));
					add(new TaleMetaData(7, 1, R.raw.bunny, R.raw.lullaby2, "Bunny", serviceContext.getString(R.string.tale_displayname_bunny),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_bunny)));
					add(new TaleMetaData(8, 1, R.raw.vanya, R.raw.lullaby3, "Vanya", serviceContext.getString(R.string.tale_displayname_vanya),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_vanya)));
					add(new TaleMetaData(9, 1, R.raw.houseelf, R.raw.lullaby1, "HouseElf", serviceContext.getString(R.string.tale_displayname_houseelf),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_houseelf)));
					add(new TaleMetaData(10, 1, R.raw.guests, R.raw.lullaby3, "Guests", serviceContext.getString(R.string.tale_displayname_guests),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_guests)));
					add(new TaleMetaData(11, 1, R.raw.pinstripe, R.raw.lullaby2, "Pinstripe", serviceContext.getString(R.string.tale_displayname_pinstripe),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_pinstripe)));
					add(new TaleMetaData(12, 1, R.raw.mouse, R.raw.lullaby3, "Mouse", serviceContext.getString(R.string.tale_displayname_mouse),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_mouse)));
					add(new TaleMetaData(13, 1, R.raw.star, R.raw.lullaby1, "Star", serviceContext.getString(R.string.tale_displayname_star),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_star)));
					add(new TaleMetaData(14, 1, R.raw.kangaroo, R.raw.lullaby1, "Kangaroo", serviceContext.getString(R.string.tale_displayname_kangaroo),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_kangaroo)));
					add(new TaleMetaData(15, 1, R.raw.bed, R.raw.lullaby3, "Bed", serviceContext.getString(R.string.tale_displayname_bed),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_bed)));

					// lullabies
					add(new TaleMetaData(16, 2, R.raw.lul11close_your_eyes, R.raw.lullaby3, "Lul11CloseYourEyes", 
										 serviceContext.getString(R.string.lullaby_displayname_lul11close_your_eyes),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_lul11close_your_eyes)));
					// Every lullaby entry takes 2 as its second argument and R.raw.lullaby3 as its
					// additional audio, while the tales above take 1 and mix lullaby1 to lullaby3.
					add(new TaleMetaData(17, 2, R.raw.lul21fairy_tales_land, R.raw.lullaby3, "Lul21FairyTalesLand", 
										 serviceContext.getString(R.string.lullaby_displayname_lul21fairy_tales_land),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_lul21fairy_tales_land)));
					add(new TaleMetaData(18, 2, R.raw.lul31magic_dreams, R.raw.lullaby3, "Lul31MagicDreams", 
										 serviceContext.getString(R.string.lullaby_displayname_lul31magic_dreams),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_lul31magic_dreams)));
					add(new TaleMetaData(19, 2, R.raw.lul12from_stars, R.raw.lullaby3, "Lul12FromStars", 
										 serviceContext.getString(R.string.lullaby_displayname_lul12from_stars),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_lul12from_stars)));
					add(new TaleMetaData(20, 2, R.raw.lul22dream_fairies, R.raw.lullaby3, "Lul22DreamFairies", 
										 serviceContext.getString(R.string.lullaby_displayname_lul22dream_fairies),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_lul22dream_fairies)));
					add(new TaleMetaData(21, 2, R.raw.lul32guests_from_dreamland, R.raw.lullaby3, "Lul32GuestsFromDreamLand", 
										 serviceContext.getString(R.string.lullaby_displayname_lul32guests_from_dreamland),
										 BitmapFactory.decodeResource(serviceContext.getResources(), R.drawable.preview_lul32guests_from_dreamland)));
				}};
		}
	}

	/**
	 * Unlike the overload below, this attaches no TaleMetaData through builder.r; only the
	 * white-noise list uses it.
	 */
	private m1 buildAdditionalMediaItem(int rawAudioResId)
	{
		m1.c_2 builder = new m1.c_2();
		builder.s(d0.buildRawResourceUri(rawAudioResId));

		return builder.a();
	}

	/**
	 * Attaches the same TaleMetaData object as the matching main item, so the two items share one
	 * IndexInActivity.
	 */
	private m1 buildAdditionalMediaItem(TaleMetaData data)
	{
		m1.c_2 builder = new m1.c_2();
		builder.s(d0.buildRawResourceUri(data.taleAdditionalAudioResource));
		// attach meta data to each tale/lullaby
		builder.r(data);

		return builder.a();
	}

	private m1 buildMainMediaItem(int index)
	{
		TaleMetaData data = innerTaleList.get(index);
		// This mutates the shared catalogue entry. The post-increment gives the first built item
		// 0, the next 1, and so on. If a position repeats, for example indexes {3, 3}, entry 3
		// ends with IndexInActivity 1, and both main items report 1.
		data.IndexInActivity = curTaleIndexInActivity++;

		m1.c_2 builder = new m1.c_2();
		builder.s(d0.buildRawResourceUri(data.taleVOResource));
		builder.p(data.NameInActivity);
		// attach meta data to each tale/lullaby
		builder.r(data);

		// build the media item
		return builder.a();
	}


	/**
	 * Indexes are catalogue positions from 0 to 21. An out-of-range value throws
	 * IndexOutOfBoundsException from innerTaleList.get, and a null array throws at indexes.length.
	 * Example: {5, 0} gives Spliuh then Moths, with IndexInActivity 0 and 1.
	 */
	public void BuildMediaItems(int[] indexes)
	{
		if (mainMediaItems == null)
		{
			this.curTaleIndexInActivity = 0;

			// Initialize a main list of tales
			this.mainMediaItems = new ArrayList<>();
			for (int i = 0; i < indexes.length; i++)
			{
				mainMediaItems.add(buildMainMediaItem(indexes[i]));
			}
		}

		// This is built in the same order as the main list, so additionalMediaItems.get(i) pairs
		// with mainMediaItems.get(i).
		if (additionalMediaItems == null)
		{
			// initialize an additional list of audio played alongside each tale
			additionalMediaItems = new ArrayList<>();
			for(int i = 0; i < indexes.length; i++)
			{
				TaleMetaData data = innerTaleList.get(indexes[i]);
                additionalMediaItems.add(buildAdditionalMediaItem(data));
			}
		}

		if (whiteNoiseMediaItems == null)
		{
			// The white-noise list is fixed at crickets then storm, whatever indexes holds.
			whiteNoiseMediaItems = new ArrayList<m1>()
			{{
					add(buildAdditionalMediaItem(R.raw.crickets));
					add(buildAdditionalMediaItem(R.raw.storm));
				}};

		}
	}

	// Atomic getters
	public int GetCurrentTaleGlobalIndex() { return CurrentTaleMetaData != null ? CurrentTaleMetaData.IndexInActivity : -1; }
	/**
	 * This returns -1 for a null item or a null b. If h is null, reading IndexInActivity throws
	 * NullPointerException, and an h that is not a TaleMetaData throws ClassCastException.
	 */
	public int GetTaleGlobalIndex(m1 mediaItem) { return (mediaItem != null && mediaItem.b != null)
			? ((TaleMetaData) mediaItem.b.h).IndexInActivity : -1; }
	/**
	 * The fallback text is returned until InvalidateCurrentTaleMetaData first sets a tale.
	 */
	public String GetCurrentTaleName() { return CurrentTaleMetaData != null ? CurrentTaleMetaData.Name : "Tale's name"; }
	public Bitmap GetCurrentTalePreview() { return CurrentTaleMetaData != null ? CurrentTaleMetaData.Preview : null; }

	// Object getters
	public List<m1> GetMainMediaItems() { return mainMediaItems; }
	public List<m1> GetAdditionalMediaItems() { return additionalMediaItems; }
	public List<m1> GetWhiteNoiseMediaItems() { return whiteNoiseMediaItems; }

	/**
	 * A null h passes the cast and is returned as null.
	 */
	public TaleMetaData GetTaleMetaData(m1 mediaItem) { return (mediaItem != null && mediaItem.b != null)
			? (TaleMetaData)mediaItem.b.h : null; }
	/**
	 * This needs BuildMediaItems to have run, and globalTaleIndex must be a valid position in
	 * mainMediaItems. Otherwise it throws.
	 */
	public void InvalidateCurrentTaleMetaData(int globalTaleIndex)
	{
		// This is a position in mainMediaItems. It equals IndexInActivity only when no catalogue
		// position was repeated in BuildMediaItems.
		InvalidateCurrentTaleMetaData(mainMediaItems.get(globalTaleIndex));
	}

	public void InvalidateCurrentTaleMetaData(m1 mediaItem)
	{
		// A null item or a null b leaves both current fields unchanged, so the previously current
		// tale stays in place.
		if (mediaItem != null &&
				mediaItem.b != null)
		{
			CurrentTaleMetaData = (TaleMetaData)mediaItem.b.h;
            CurrentTaleMediaId = mediaItem.a;
		}
	}
}
