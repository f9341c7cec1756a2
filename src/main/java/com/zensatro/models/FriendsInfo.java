/*
 * Holds one friend's id, name, type, selection and avatar state, plus image bytes. setImage takes
 * a URL rather than bytes: it downloads the body with a blocking HTTP GET and stores it in image.
 * It holds the calling thread until the whole body is read, so on Android it must run off the main
 * thread.
 */
package com.zensatro.models;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FriendsInfo 
{
	public String id;
	public String name;
	public int type;
	public byte[] image;
	public boolean isSelected;
	public boolean isAvatarAvail;
	private String avatarId;

	public void setId(String Id)
	{
		this.id = Id; 
	}
	public String getId()
	{
		return this.id;
	}

	public int getType()
	{
		return this.type;
	}
	public void setType(int type)
	{
		this.type = type; 
	}

	public void setName(String name)
	{
		this.name = name; 
	}
	public String getName()
	{
		return this.name;
	}

	/**
	 * A failed download is only logged and leaves image at its previous value, which is null on a
	 * fresh object.
	 */
	public void setImage(String url)
	{
		setByteForImage(url);
	}
	public byte[] getImage()
	{
		// Returns the stored array itself, so a caller's changes to it show up here.
		return this.image;
	}
	
	public boolean isAvatarAvail() {
		return isAvatarAvail;
	}

	public void setAvatarAvail(boolean isAvatarAvail) {
		this.isAvatarAvail = isAvatarAvail;
	}
	
	public String getAvatarId() {
		return avatarId;
	}
	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	//convert image url to byte array
	private void setByteForImage(String imageURL)
	{

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try 
		{
			HttpGet httpRequest = new HttpGet(imageURL);
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Reads 8192-byte chunks until read returns -1; a 20,000-byte image takes at least
			// three reads, such as 8192, 8192 and 3616.
			byte[] chunk = new byte[8192];
			int n;
			while((n = is.read(chunk)) != -1)
			{
				buffer.write(chunk, 0, n);
			}
			is.close();
			image = buffer.toByteArray();



		}
		catch (Exception e) 
		{
			e.printStackTrace();

		}
		finally
		{
			// closes the connection and its stream, also when reading threw
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
