// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.data;

import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.Speed;

public interface DataModel {
	boolean get(String key, boolean defaultValue);

	int get(String key, int defaultValue);

	double get(String key, double defaultValue);

	String get(String key, String defaultValue);

	Length get(String key, Length defaultValue);

	Force get(String key, Force defaultValue);

	Speed get(String key, Speed defaultValue);

	void set(String key, boolean value);

	void set(String key, int value);

	void set(String key, double value);

	void set(String key, String value);

	void set(String key, Length value);

	void set(String key, Force value);

	void set(String key, Speed value);
}
