// Stand-in for PolyScope's DataModel, which PolyScope keeps with the installation or program:
// values kept in memory; boolean, int, double and String values can be saved to a file.
package standin.host;

import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.Speed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** A typed get returns the default when the key is absent; a set stores the value. */
public class MemoryDataModel implements DataModel {

	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	@Override
	public boolean get(String key, boolean defaultValue) {
		return (Boolean) get(key, (Object) defaultValue);
	}

	@Override
	public int get(String key, int defaultValue) {
		return (Integer) get(key, (Object) defaultValue);
	}

	@Override
	public double get(String key, double defaultValue) {
		return (Double) get(key, (Object) defaultValue);
	}

	@Override
	public String get(String key, String defaultValue) {
		return (String) get(key, (Object) defaultValue);
	}

	@Override
	public Length get(String key, Length defaultValue) {
		return (Length) get(key, (Object) defaultValue);
	}

	@Override
	public Force get(String key, Force defaultValue) {
		return (Force) get(key, (Object) defaultValue);
	}

	@Override
	public Speed get(String key, Speed defaultValue) {
		return (Speed) get(key, (Object) defaultValue);
	}

	@Override
	public void set(String key, boolean value) {
		values.put(key, value);
	}

	@Override
	public void set(String key, int value) {
		values.put(key, value);
	}

	@Override
	public void set(String key, double value) {
		values.put(key, value);
	}

	@Override
	public void set(String key, String value) {
		values.put(key, value);
	}

	@Override
	public void set(String key, Length value) {
		values.put(key, value);
	}

	@Override
	public void set(String key, Force value) {
		values.put(key, value);
	}

	@Override
	public void set(String key, Speed value) {
		values.put(key, value);
	}

	private Object get(String key, Object defaultValue) {
		Object value = values.get(key);
		return value == null ? defaultValue : value;
	}

	/** Writes the boolean, int, double and String values, each marked with its type. */
	public void save(File file) throws IOException {
		Properties properties = new Properties();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			String type = value instanceof Boolean ? "b" : value instanceof Integer ? "i"
					: value instanceof Double ? "d" : value instanceof String ? "s" : null;
			// Length, Force and Speed values are skipped here, so they do not survive a save and
			// load. PolyScope keeps every data model value with the installation.
			if (type != null) {
				properties.setProperty(entry.getKey(), type + ":" + value);
			}
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "Installation saved by the PolyScope stand-in");
		}
	}

	/** Reads a file written by {@link #save}. */
	public static MemoryDataModel load(File file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		MemoryDataModel model = new MemoryDataModel();
		for (String key : properties.stringPropertyNames()) {
			String text = properties.getProperty(key);
			String value = text.substring(2);
			switch (text.charAt(0)) {
			case 'b':
				model.set(key, Boolean.parseBoolean(value));
				break;
			case 'i':
				model.set(key, Integer.parseInt(value));
				break;
			case 'd':
				model.set(key, Double.parseDouble(value));
				break;
			default:
				model.set(key, value);
			}
		}
		return model;
	}
}
