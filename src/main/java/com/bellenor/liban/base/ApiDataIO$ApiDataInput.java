/*
 * Reads ApiParcelable data back in the exact order ApiDataOutput wrote it: subclasses give the
 * primitive reads and the writer's version code, and every other read here is composed from them.
 * Optional reads take a boolean presence flag first, lists an int count and then the elements, and
 * name-based reads a class name whose CREATOR is found by reflection and cached in one static map
 * shared by all inputs.
 */
package com.bellenor.liban.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.collect.ImmutableList;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Source of ApiParcelable data, the mirror of ApiDataOutput. getDataAppVersionCode() is the
 * version code of the app that wrote the data, so reading constructors can skip fields that older
 * versions did not write.
 */
public abstract class ApiDataIO$ApiDataInput {

	/**
	 * Shared by every input on every thread; getCreator only touches it while holding its lock.
	 */
	private static final HashMap<String, ApiBase$ApiCreator> creatorsByName = new HashMap<>();

	public abstract int getDataAppVersionCode();

	public abstract boolean readBoolean();
	public abstract int readInt();
	public abstract long readLong();
	public abstract float readFloat();
	public abstract String readString();
	public abstract byte[] readBytes();

	public DateTime readDateTime() {
		// The millis are read into a local first, so they are taken from the data before the zone
		// ID, the order the writer uses.
		long millis = readLong();
		return new DateTime(millis, DateTimeZone.forID(readString()));
	}

	public DateMidnight readDateMidnight() {
		long millis = readLong();
		return new DateMidnight(millis, DateTimeZone.forID(readString()));
	}

	public Duration readDuration() {
		return new Duration(readLong());
	}

	public Bitmap readBitmap() {
		// These are the compressed image bytes the writer stored; BitmapFactory returns null when
		// they cannot be decoded.
		byte[] bytes = readBytes();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public String readOptString() {
		return readBoolean() ? readString() : null;
	}

	public byte[] readOptBytes() {
		return readBoolean() ? readBytes() : null;
	}

	public DateTime readOptDateTime() {
		return readBoolean() ? readDateTime() : null;
	}

	public Bitmap readOptBitmap() {
		return readBoolean() ? readBitmap() : null;
	}

	/**
	 * The creator may be raw or typed; the result takes the type the caller expects.
	 */
	@SuppressWarnings("unchecked")
	public <T> T readObject(ApiBase$ApiCreator creator) {
		return (T)creator.create(this);
	}

	public <T> T readOptObject(ApiBase$ApiCreator creator) {
		return readBoolean() ? this.<T>readObject(creator) : null;
	}

	@SuppressWarnings("unchecked")
	public <T> ImmutableList<T> readImmutableList(ApiBase$ApiCreator<? extends T> creator) {
		// A count of 0 gives an empty list; each element's fields are read by the creator straight
		// from this input, one element after another.
		int size = readInt();
		ImmutableList.Builder<T> b = ImmutableList.builder();
		for (int i = 0; i < size; i++)
			b.add((T)creator.create(this));
		return b.build();
	}

	public <T> ImmutableList<T> readOptImmutableList(ApiBase$ApiCreator<? extends T> creator) {
		return readBoolean() ? this.<T>readImmutableList(creator) : null;
	}

	public ImmutableList<String> readStrings() {
		int size = readInt();
		ImmutableList.Builder<String> b = ImmutableList.builder();
		for (int i = 0; i < size; i++)
			b.add(readString());
		return b.build();
	}

	public ImmutableList<Integer> readIntegers() {
		int size = readInt();
		ImmutableList.Builder<Integer> b = ImmutableList.builder();
		for (int i = 0; i < size; i++)
			b.add(readInt());
		return b.build();
	}

	public ImmutableList<Integer> readOptIntegers() {
		return readBoolean() ? readIntegers() : null;
	}

	public ImmutableList<Boolean> readBooleans() {
		int size = readInt();
		ImmutableList.Builder<Boolean> b = ImmutableList.builder();
		for (int i = 0; i < size; i++)
			b.add(readBoolean());
		return b.build();
	}

	@SuppressWarnings("unchecked")
	public <T> T readParcelableWithName() {
		// The class name comes first in the data, as writeWithName put it, and then the object's
		// own fields are read by that class's creator.
		return (T)getCreator(readString()).create(this);
	}

	public <T> T readOptParcelableWithName() {
		return readBoolean() ? this.<T>readParcelableWithName() : null;
	}

	public <T> ImmutableList<T> readImmutableListWithNames() {
		int size = readInt();
		ImmutableList.Builder<T> b = ImmutableList.builder();
		for (int i = 0; i < size; i++)
			b.add(this.<T>readParcelableWithName());
		return b.build();
	}

	/**
	 * Finds the static CREATOR of the named class; found creators are kept for later reads.
	 */
	public static ApiBase$ApiCreator getCreator(String className) {
		// The lookup and the put happen under one lock, so concurrent readers never race on the
		// map.
		synchronized (creatorsByName) {
			ApiBase$ApiCreator creator = creatorsByName.get(className);
			if (creator == null) {
				try {
					// Initializing the class runs its static initializers, so CREATOR is set
					// before it is read; getField sees only public fields.
					Class<?> cls = Class.forName(className, true, ApiDataIO$ApiDataInput.class.getClassLoader());
					Field field = cls.getField("CREATOR");
					field.setAccessible(true);
					creator = (ApiBase$ApiCreator)field.get(null);
				} catch (ReflectiveOperationException | ClassCastException e) {
					// Covers a missing class or field, a field that cannot be read, and a CREATOR
					// that is not an ApiCreator.
					throw new IllegalStateException("No ApiCreator CREATOR in class " + className, e);
				}
				// A null field value passes the cast, so it is checked here.
				if (creator == null)
					throw new IllegalStateException("CREATOR of class " + className + " is null");
				// Only creators that were found are cached; a failed lookup is tried again on the
				// next read.
				creatorsByName.put(className, creator);
			}
			return creator;
		}
	}
}
