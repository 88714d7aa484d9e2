/*
 * Fills an ImageList outward from its already loaded range as the user moves through it.
 * lowerBound..upperBound is the range already merged and announced, while
 * lowestLoaded..highestLoaded is the farthest range moveTo has asked for. moveTo widens the
 * request and starts a forward or backward chain. Each step loads a list by the boundary image's
 * uuid, merges it into empty slots, notifies the list, moves the bound and calls itself again
 * until the bound reaches the request.
 */
package com.eltavik.model.loader;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.ImageList;

import java.io.Serializable;

/**
 * A class to lazy load ImageList depending on the more relevant centered item.
 */
public class ImageListLazyLoader implements Serializable {
	ImageList imageList;
	int lowerBound;
	int upperBound;

	private int highestLoaded;
	/**
	 * Set while a forward chain is running so that moveTo does not start a second one.
	 */
	private boolean loadingForward;

	private int lowestLoaded;
	private boolean loadingBackward;

	public ImageListLazyLoader (ImageList imageList) {
		this.imageList = imageList;
		lowerBound = lowestLoaded = imageList.firstImageIndex();
		upperBound = highestLoaded = imageList.lastImageIndex();
		loadingForward = false;
        loadingBackward = false;
	}

	/**
	 * Loads a fresh ImageList for the uuid and copies each image it holds into the slots of
	 * imageList that are still null. Slots that are already filled are kept. Callers chain their
	 * next step on the promise returned by then.
	 */
	private Promise<Void> loadList (String imageListUuid) {
		final ImageList list = new ImageList(imageListUuid);
		Promise<Void> forwardPromise = list.load().then(new PromiseAction<Void>() {
			@Override
			public final void call(Void value) {
				int first = -1;
				int last = 0;
				for (int i = 0; i < imageList.size; i++) {
					if (imageList.images.get(i) == null) {
						if (list.images.get(i) != null) {
							if (first == -1) {
								first = i;
							}
							imageList.images.set(i, list.images.get(i));
							last = i;
						}
					}
				}
				int[] range = { first, last };
			}
		});

		return forwardPromise;
	}

	/**
	 * Repeats while the requested highestLoaded lies beyond upperBound, advancing by at most 3
	 * indexes per load. For example, with upperBound 5 and size 7, indexLimit 8 clamps to 6,
	 * giving n = 1.
	 */
	final void loadForward () {
		if (highestLoaded > upperBound) {
			loadingForward = true;
			final String uuid = imageList.images.get(upperBound).uuid;
			final int count = 3;
			int indexLimit = upperBound + count;
			if (indexLimit > imageList.size - 1) {
				indexLimit = imageList.size - 1;
			}
			final int n = indexLimit - upperBound;

			Promise<Void> forwardPromise = loadList(uuid);
			forwardPromise.then(new PromiseAction<Void>() {
				@Override
				public final void call(Void value) {
					// The notification is sent before upperBound moves, so the announced range
					// starts just past the old bound.
					imageList.notifyImagesLoaded(upperBound + 1, n);
					upperBound += n;

					loadForward();
				}
			});
		} else {
			loadingForward = false;
		}
	}

	/**
	 * Mirrors loadForward but steps back exactly one index each round, since indexLimit is
	 * lowerBound - 1. moveTo keeps lowestLoaded at 0 or above, so lowerBound is at least 1 here.
	 */
	final void loadBackward () {
		if (lowestLoaded < lowerBound) {
			loadingBackward = true;
			final String uuid = imageList.images.get(lowerBound).uuid;
			int indexLimit = lowerBound - 1;
			if (indexLimit < 0) {
				indexLimit = 0;
			}
			final int n = lowerBound - indexLimit;

			Promise<Void> backwardPromise = loadList(uuid);
			backwardPromise.then(new PromiseAction<Void>() {
				@Override
				public final void call(Void value) {
					// The bound moves first here, so the notified start is the newly covered
					// index.
					lowerBound -= n;
					imageList.notifyImagesLoaded(lowerBound, n);

					loadBackward();
				}
			});
		} else {
			loadingBackward = false;
		}
	}

	/**
	 * Clamps index into 0..size-1 and widens the requested range in that direction. A chain is
	 * started only if none is running; a running chain picks up the new target when it re-checks
	 * its condition.
	 */
	public final void moveTo (int index) {
		if (index < 0) {
			index = 0;
		} else if (index > imageList.size - 1) {
			index = imageList.size - 1;
		}

		if (index < lowestLoaded) {
			lowestLoaded = index;
			if (!loadingBackward) {
				loadBackward();
			}
		} else if (index > highestLoaded) {
			highestLoaded = index;
			if (!loadingForward) {
				loadForward();
			}
		}
	}
}
