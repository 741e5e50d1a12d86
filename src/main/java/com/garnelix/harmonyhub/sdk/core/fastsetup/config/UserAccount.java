/*
 * Holds the signed-in user's account details plus a lazily created Hub record filled from hub JSON
 * responses. Every hub getter and setter here goes through getHub, so the Hub exists as soon as
 * any of them runs.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.config;

import com.garnelix.harmonyhub.sdk.Logger;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class UserAccount
{

	/**
	 * Values stay null, zero or false until the matching setter parses a response. The private
	 * constructor leaves creation to UserAccount.getHub.
	 */
	public static class Hub
	{
		private String productIdentifier;
		private String hubFWVersion;

		private int houseHoldAccountsSize;
		
		private int maxDevice = 0 ;

		private boolean isHasScence;

		private Hub()
		{
		}

		/**
		 * Set the firmware version after digest fetch
		 * 
		 * @param jsonc
		 */
		public void setHubFWVersion(JsonObject jsonc)
		{
			try
			{
				// A missing "data" object throws, is caught and printed, and leaves the previous
				// version unchanged.
				hubFWVersion = jsonc.getJsonObject("data").optString("fw_ver");
				Logger.debug(TAG, "setHubFWVersion", "FW Version =" + this.hubFWVersion);
			} catch (JsonException e)
			{

				e.printStackTrace();
			}
		}

		/**
		 * Set the product identifier based on the current account.
		 * 
		 * @param jsonc
		 */
		public void setHubInfo(JsonObject jsonc)
		{
			try
			{
				JsonArray accountsArr = jsonc.getJsonArray("Accounts");
				// The household count is the whole array length. If several entries set
				// currentAccount the last one wins; if none does, the identifier keeps its earlier
				// value.
				houseHoldAccountsSize = accountsArr.length();
				for (int i = 0; i < accountsArr.length(); i++)
				{
					JsonObject account = accountsArr.getJsonObject(i);
					if (account.optBoolean("currentAccount"))
					{
						this.productIdentifier = account.getString("ProductIdentifier");
					}
				}
			} catch (Exception e)
			{
				Logger.error(TAG, "hubInfo", "Hub info exception", e);
				e.printStackTrace();
			}
		}

		public void setHubcapability(JsonObject jsonc)
		{
			// Null input leaves the previous capability values unchanged.
			if(jsonc == null) return ;
			try
			{
				// MaxDevices is stored before the list is parsed. For example, {"MaxDevices":8}
				// without "Capabilities" sets maxDevice to 8, then throws and keeps the old scenes
				// flag.
				maxDevice = jsonc.getInt("MaxDevices" );
				JsonArray arr = jsonc.getJsonArray("Capabilities");
				for(int i = 0; i < arr.length() ; i++)
				{
					JsonObject jtemp = arr.getJsonObject(i);
					int id = jtemp.getInt("Id");
					String status = jtemp.getString("Status");
					// 1022 is the scenes capability
					if(1022 == id )
					{
						// Only the first entry with id 1022 counts: "enabled" in any letter case
						// sets the flag and any other status clears it. Without such an entry the
						// flag keeps its prior value.
						if (status.equalsIgnoreCase("enabled"))
						{
							isHasScence = true;
						}
						else
							isHasScence = false ;
						break ;
					}
				}
			} catch (JsonException e)
			{
				e.printStackTrace();
			}
			
		}

	}

	private boolean isNewUser;

	private boolean is321Flow;

	private String accountId;

	private String emailId;

	private JsonObject currentAccountInfo;

	private Hub hub	;
	

	public String getAccountId()
	{
		return accountId;
	}

	public JsonObject getCurrentAccountInfo()
	{
		return currentAccountInfo;
	}

	public String getEmailId()
	{
		return emailId;
	}

	public int getHouseHoldAccountSize()
	{
		// Returns 0 until setHubInfo has parsed an account list.
		return getHub().houseHoldAccountsSize;
	}
	
	public Hub getHub()
	{
		if (hub == null)
			hub = new Hub();
		return hub;
	}
	
	public String getHubFWVersion()
	{
		return getHub().hubFWVersion;
	}
	
	public int getMaxDevice ()
	{
		return getHub().maxDevice ;
	}

	public  String getProductIdentifier()
	{
		return getHub().productIdentifier;
	}

	public  boolean haveScenes()
	{
		return getHub().isHasScence ;
	}
	


	public boolean is321Flow()
	{
		// Always reports false, whatever setIs321Flow stored.
		return false;
	}

	public boolean isNewUser()
	{
		return isNewUser;
	}

	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	public void setCurrentAccountInfo(JsonObject currentAccount)
	{
		this.currentAccountInfo = currentAccount;
	}

	public void setEmaiId(String emailId)
	{
		this.emailId = emailId;
	}

	public void setHubCapability(JsonObject jsonObject)
	{
		getHub().setHubcapability(jsonObject);
		
	}

	public void setHubFWVersion(JsonObject jsonObject)
	{
		getHub().setHubFWVersion(jsonObject);
	}

	public void setHubInfo(JsonObject jsonObject)
	{
		getHub().setHubInfo(jsonObject);
	}

	public void setIs321Flow(boolean is321Flow)
	{
		this.is321Flow = is321Flow;
	}

	public void setNewUser(boolean isNewUser)
	{
		this.isNewUser = isNewUser;
	}

	static String TAG = "UserAccount";

}
