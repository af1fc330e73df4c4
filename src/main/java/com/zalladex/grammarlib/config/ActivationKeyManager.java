/*
 * Holds the single in-memory activation key, mirrors it to PrefManager, and talks to the
 * activation server through ProductActivateRestClient. On first use the stored key is loaded, with
 * an embedded key as the fallback. activateKey and updateProduct send requests whose callbacks
 * check the reply in handleActivationReponse, then replace and persist the key, record the owned
 * product with ProdManager and report a result code to the registered listener. The status,
 * remaining-days and button checks all compare the key's yyyyMMdd validTo value with today's date,
 * time stripped.
 */
package com.zalladex.grammarlib.config;

import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.ProductActivateRestClient;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.ProductActivateRequest;
import com.zalladex.grammarlib.net.msg.ProductActivateResponse;
import com.zalladex.grammarlib.net.msg.ProductInfoRequest;
import com.zalladex.grammarlib.net.msg.ProductInfoResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Response;

public class ActivationKeyManager {
	/**
	 * Created lazily by getInstance; all callers share this one manager and its key.
	 */
	private static ActivationKeyManager instance = null;

	PrefManager prefMan = PrefManager.getInstance();
	/**
	 * Current key, or null when none; changes made through setActivationKey stay in memory until
	 * storeActivationKey persists them.
	 */
	private ActivationKey activationKey;
	
	// shared secret used to validate the hash returned by the server
	public static String API_SECRET_SHARED = "YOUR_API_SECRET_SHARED";

	// Define the milestones for automatic update
	public static int PERFORM_AUTOMATIC_UPDATE_MAX_DAYS_BEFORE_EXPIRATION = 90;

	// Define the milestones for showing the buttons
	// Milestone 2: Max days before product expiration date to show a button to update product
	public static int SHOW_UPDATE_BUTTON_MAX_DAYS_BEFORE_EXPIRATION = 30;
	// Milestone 3: Max days after product expiration date to show a button to update product
	public static int SHOW_UPDATE_BUTTON_MAX_DAYS_AFTER_EXPIRATION = 360;
	
	/**
	 * Runs once, from getInstance. A stored key always wins, and the embedded key is tried only
	 * when nothing was stored, so a stored key is never overwritten here.
	 */
	private ActivationKeyManager() {
		loadKey();
		if (activationKey == null) {
			if (AppLib.EMBEDED_KEY!=null) {
				loadEmbededKey();
			}
		}
	}
	
	private OnActivateKeyOnServerListener activateKeyOnServerListener;
	/**
	 * Receives 0 on successful activation, otherwise a string resource id describing the failure.
	 */
	public interface OnActivateKeyOnServerListener {
        void onActivated(int res);
    }
	public void setOnActivateKeyOnServerListener(OnActivateKeyOnServerListener listener) {
        this.activateKeyOnServerListener = listener;
    }
	
	private OnUpdateKeyOnServerListener updateKeyOnServerListener;
	/**
	 * Gets the same result code as activation plus the parsed response, which is null when the
	 * body could not be parsed.
	 */
	public interface OnUpdateKeyOnServerListener {
        void onUpdated(int res, ProductInfoResponse productInfoResponse);
    }
	public void setOnUpdateKeyOnServerListener(OnUpdateKeyOnServerListener listener) {
        this.updateKeyOnServerListener = listener;
    }	
	
	/**
	 * Synchronized so two threads cannot both see null and each build a manager that loads the key
	 * separately.
	 */
	public static synchronized ActivationKeyManager getInstance() {
		if (instance == null) {
			instance = new ActivationKeyManager();
		}

		return instance;
	}
	
	private void loadKey() {
		activationKey = prefMan.getActivationKey();
	}

	public ActivationKey getActivationKey() {
		return activationKey;
	}
	
	public void setActivationKey(ActivationKey key) {
		activationKey = key;	
	}
	
	/**
	 * Store the activation key
	 */
	public void storeActivationKey() {
		prefMan.setActivationKey(activationKey);
	}	
	
	/**
	 * Remove the key
	 * Also remove the owned product
	 */
	public void removeKey() {
		// Clearing memory first means storeActivationKey persists null; the settings-password
		// preference is reset and the owned product record dropped along with it.
		setActivationKey(null);
		storeActivationKey();
		prefMan.setUseActivationKeyAsSettingsPassword(false);
		ProdManager.removeOwnedProduct("pckg_1_key");
	}
	
	/**
	 * Returns 0 for no key or an unparseable validTo, 2 for validTo 0 (no end date), 1 for a key
	 * without overuse days that has not passed validTo, -1 for a key with overuse days until
	 * validTo plus those days has passed, and -2 once the applicable end date is behind today.
	 */
	public int getActivationKeyStatus() {
		if (activationKey==null) {
			return 0;
		} else if (activationKey.getValidTo()==0) { // whole his life
			return 2;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    	try {
	    		// only date
	    		Date today = sdf.parse(sdf.format(new Date()));
	    		Date validTo = sdf.parse(String.valueOf(activationKey.getValidTo()));
	    		if (activationKey.getDaysOveruse()>0) {
	    			// overuse allowed
	    			Calendar c = Calendar.getInstance(); 
	    			c.setTime(validTo);
	    			// Example: validTo on the 10th with 5 overuse days gives the 15th; on the 15th
	    			// today is not after it and -1 is returned, on the 16th -2. Days before
	    			// validTo also return -1 in this branch.
	    			c.add(Calendar.DATE, activationKey.getDaysOveruse());
	    			
	    			if (today.after(c.getTime())) {
	    				return -2;
	    			} else {
	    				// key is valid from its valid date to its overuse date
	    				return -1;
	    			}
	    		} else {
	    			// no overuse allowed
	    			if (today.after(validTo)) {
	    				return -2;
	    			} else {
	    				return 1;
	    			}
	    		}
	        } catch (ParseException e) {
	        	// An unparseable validTo is reported the same as having no key.
	        	return 0;
	        }
		}
	}
	
	// returns null if no key is present or the date cannot be parsed
	public String getActivationKeySoftExpirationDate() {
		if (activationKey==null) {
			return null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date today = null;
	    	try {
	    		// only date
	    		today = sdf.parse(sdf.format(new Date()));
	    		Date validTo = sdf.parse(String.valueOf(activationKey.getValidTo()));
	    		// Formats validTo in the device's locale date format; overuse days are not added,
	    		// so this is the nominal end date.
	    		return DateFormat.getDateFormat(AppLib.getContext()).format(validTo);
	    	} catch (ParseException e) {
	    		return null;
	    	}
		}
	}
	
	/**
	 * Load the embeded key from AppLib
	 */
	private void loadEmbededKey() {
		// for MATIDRUIDE: embeded key enables access to application
		if (AppLib.EMBEDED_KEY.equals("MATIDRUIDE")) {
			// Only this one embedded value is recognised; any other EMBEDED_KEY leaves
			// activationKey null. The key is persisted and the owned product recorded just as
			// after a server activation.
			activationKey = new ActivationKey(AppLib.EMBEDED_KEY, 8, 1, 20181231, 0);
			storeActivationKey();
			// save activation record for in-app billing staff
			ProdManager.storeOwnedProduct("pckg_1_key");
		}
	}
	
	/**
	 * Asynchronous: returns right after sending, and the outcome arrives through the activation
	 * listener if one is set when the callback runs.
	 */
	public void activateKey(String key) {
		ProductActivateRequest mProductActivateRequest = new ProductActivateRequest(key);
		ProductActivateRestClient mProductActivateRestClient = new ProductActivateRestClient(AppLib.getContext());
		mProductActivateRestClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean result, String content, Response resp) {
            	int res;
            	// An empty or unparseable body yields null and maps to the generic activation
            	// error even when result is true; a parsed body with result false uses the
            	// server's error code.
            	ProductActivateResponse response = new Gson().fromJson(content, ProductActivateResponse.class);
            	if (response==null) {
            		res = R.string.msg_error_activating_product;
				} else if (result) {
            		res = handleActivationReponse(response);
            	} else {
            		res = AbstractResponse.handleErrorResponse(response.getErrorCode());    		
				}
            	if (activateKeyOnServerListener!=null) {
            		activateKeyOnServerListener.onActivated(res);
            	}
            }
        });
		
		
		mProductActivateRestClient.activateProduct(mProductActivateRequest);	
		
	}
	
	/**
	 * Process response from the server
	 * @param response
	 * @return 0 on success, otherwise a message string resource id
	 */
	private int handleActivationReponse(ProductActivateResponse response) {
		// validate hash
		String calculatedHash = HttpHelper.getBase64Hash(response.getKey() + API_SECRET_SHARED, "UTF-8", "SHA-256");
		// The expected hash is the Base64 SHA-256 of the returned key concatenated with
		// API_SECRET_SHARED; a mismatch rejects the reply before anything is stored.
		if (!calculatedHash.equals(response.getHash())) {
			return R.string.key_status_invalid;
		}
		// check if appId is present in key privileges
		int appIdPwr = (int)Math.pow(2, (AppLib.APP_ID.value()-1));
		// appIdPwr is bit APP_ID-1 of the products mask. Example: APP_ID 3 gives 4, so products 5
		// (binary 101) passes and 3 (binary 011) is rejected.
		if ((response.getProducts() & appIdPwr) != appIdPwr) {
			return R.string.key_not_4_product;
		}
		
		// let's store key
    	activationKey = new ActivationKey(response.getKey(), response.getProducts(), response.getSeats(), 
    			response.getValidTo(), response.getDaysOveruse());
    	
    	// store parsed values in activation key
    	storeActivationKey();
    	
    	// save activation record for in-app billing staff
    	ProdManager.storeOwnedProduct("pckg_1_key");
    	
    	// Update replies also come through here, so a successful update replaces the stored key
    	// with the server's current values.
    	return 0;
	}
	
	/**
	 * Calculates days left to the expiration date
	 * @return null if no key is present or the date cannot be parsed
	 * @return negative value when the key is already expired
	 */
	private Long getRemainingDays() {
		if (activationKey==null) {
			return null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    	try {
	    		// only date
	    		Date today = sdf.parse(sdf.format(new Date()));
	    		Date expiration = sdf.parse(String.valueOf(activationKey.getValidTo()));
	    		// Days from today to expiration as computed by Helper.dayDiffDays; callers treat 0
	    		// as the expiry day and negative values as days past it.
	    		return Helper.dayDiffDays(expiration, today);
	    	} catch (ParseException e) {
	    		return null;
	    	}
		}
	}
	
	/**
	 * Check for automatic update to be triggered
	 * works only for dates
	 * not for days periods
	 * @return
	 * 		true when we should trigger update
	 * 		false when we shouldn't
	 */
	private boolean checkToTriggerUpdate() {
		if (activationKey==null || activationKey.getValidTo()==0) {
			// permanent valid
			return false;
		}
		Long remainingDays = getRemainingDays();
		if (remainingDays==null) {
			return false;
		}
		// With the default of 90, this fires from 89 days before expiry through the expiry day; a
		// key that has already expired is not updated automatically.
		if (remainingDays>=0 && remainingDays<PERFORM_AUTOMATIC_UPDATE_MAX_DAYS_BEFORE_EXPIRATION) {
			// before expiration: remainingDays=0 is expiration date itself
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check for show button to be triggered
	 * works only for dates
	 * not for days periods
	 * @return
	 * 		true when we should show button
	 * 		false when we shouldn't
	 */
	public boolean checkToShowUpdateProductButton() {
		if (activationKey==null || activationKey.getValidTo()==0) {
			// permanent valid
			return false;
		}
		Long remainingDays = getRemainingDays();
		if (remainingDays==null) {
			return false;
		}
		// Example with the defaults: 29 remaining days shows the button and 30 does not; 359 days
		// past expiry still shows it and 360 does not.
		if (remainingDays>=0 && remainingDays<SHOW_UPDATE_BUTTON_MAX_DAYS_BEFORE_EXPIRATION) {
			// before expiration: remainingDays=0 is expiration date itself
			return true;
		} else if (remainingDays<0 && Math.abs(remainingDays)<SHOW_UPDATE_BUTTON_MAX_DAYS_AFTER_EXPIRATION) {
			// after expiration 
			return true;
		}
		
		
		return false;
	}
	
	/**
	 * This function executes update product when we approach expiration date
	 */
	public void updateProduct() {
		// Returns before any network work unless the key is inside the automatic update window, so
		// calling it when no update is due does nothing.
		if (!checkToTriggerUpdate()) {
			return;
		}
		ProductActivateRestClient mProductActivateRestClient = new ProductActivateRestClient(AppLib.getContext());
		
		// checkToTriggerUpdate has already ensured activationKey is non-null at this point.
		ProductInfoRequest mProductInfoRequest = new ProductInfoRequest(activationKey.getKey());
		mProductActivateRestClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean result, String content, Response resp) {
            	int res; 
            	// The reply goes through handleActivationReponse, so a hash or product mismatch
            	// leaves the current key untouched while the listener still receives the parsed
            	// response.
            	ProductInfoResponse response = new Gson().fromJson(content, ProductInfoResponse.class);
            	if (response==null) {
            		res = R.string.msg_error_activating_product;
				} else if (result) {
            		res = handleActivationReponse(response);
            	} else {
            		res = AbstractResponse.handleErrorResponse(response.getErrorCode());    		
				}
            	if (updateKeyOnServerListener!=null) {
            		updateKeyOnServerListener.onUpdated(res, response);
            	}
            }
        });		
		
		mProductActivateRestClient.productInfo(mProductInfoRequest);
	}
	
	/**
	 * Send product info request to server and retrieve it
	 */
	public void productInfo() {
		ProductActivateRestClient mProductActivateRestClient = new ProductActivateRestClient(AppLib.getContext());
		// activationKey is dereferenced without a check, so a key must be present before calling.
		ProductInfoRequest mProductInfoRequest = new ProductInfoRequest(activationKey.getKey());
		mProductActivateRestClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean result, String content, Response resp) {
            	ProductInfoResponse response = new Gson().fromJson(content, ProductInfoResponse.class);
            	if (response!=null && result) {
					response.getIsSchool();
				}
            }
        });		
		
		mProductActivateRestClient.productInfo(mProductInfoRequest);	
	}
	
	public static String getMaskedKey(String key) {
		if (key==null) {
			return null;
		} else {
			// Keeps the first and last two characters around a fixed seven-asterisk mask, so the
			// output does not show the key length; ABCDEFGH becomes AB*******GH. The key needs at
			// least two characters.
			return key.substring(0, 2) + "*******" + key.substring(key.length()-2);
		}
	}
	
	/**
	 * Is the license a school one?
	 */
	public boolean isSchoolLicense() {
		return (activationKey!=null && activationKey.isSchoolLicense());
	}
	
	/**
	 * Defines whether the activation key is used as the settings password
	 * @param val
	 */
	public void setUseActivationKeyAsSettingsPassword(boolean val) {
		prefMan.setUseActivationKeyAsSettingsPassword(val);		
	}
	
	/**
	 * Is the activation key a settings password?
	 * @return
	 */
	public boolean isUseActivationKeyAsSettingsPassword() {
		// True only when the preference is on and a non-empty key is held, so with no key the
		// password is off even if the flag is still set.
		boolean rc = (prefMan.isUseActivationKeyAsSettingsPassword() &&
				activationKey!=null && activationKey.getKey()!=null &&
				!activationKey.getKey().isEmpty());
		return rc;
	}
	
	/**
	 * Checks if the given password (key) unlocks settings access
	 * @param key
	 * @return
	 */
	public boolean unlockSettingsAccess(String key) {
		// Exact, case-sensitive match against the stored key; with no key, nothing unlocks.
		return (activationKey!=null && activationKey.getKey().equals(key));
	}
}
