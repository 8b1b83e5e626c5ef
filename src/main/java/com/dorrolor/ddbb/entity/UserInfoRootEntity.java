/*
 * Server reply carrying a user account, with an error code, error text and a UserInfoEntity in
 * data. The data field is read through EmptyData, so a string in its place gives null instead of a
 * parse error.
 */
package com.dorrolor.ddbb.entity;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class UserInfoRootEntity {
	private int errorCode;
	private String errorInfo;
	@JsonAdapter(EmptyData.class)
	private UserInfoEntity data;

	public int getErrorCode() {
		return errorCode;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	public UserInfoEntity getData() {
		return data;
	}

	// 出错时服务器的 data 是 "", 读作没有数据
	static class EmptyData implements TypeAdapterFactory {
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			final TypeAdapter<T> object = gson.getAdapter(type);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					object.write(out, value);
				}

				@Override
				public T read(JsonReader in) throws IOException {
					// Any other token, including an object or a JSON null, goes to Gson's usual
					// adapter for the field type; only a string is consumed and dropped.
					if (in.peek() != JsonToken.STRING)
						return object.read(in);
					in.skipValue();
					return null;
				}
			};
		}
	}
}
