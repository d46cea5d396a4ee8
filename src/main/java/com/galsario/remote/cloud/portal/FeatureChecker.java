/*
 * Process-wide observable holder of the current feature license list, which answers trial and
 * access checks. updateFeatureList replaces the list and notifies observers, and a new observer is
 * notified on registration. Lookups go through getFeature, which scans codes in order and returns
 * null when no list is held, so license-based checks answer false after clearFeatureList until a
 * new list arrives.
 */
package com.galsario.remote.cloud.portal;

import android.content.Context;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.bean.FeatureLicense;
import com.galsario.remote.policy.ProductPolicy;

public final class FeatureChecker extends Observable {	
	private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
	/**
	 * Created lazily in getInstance, which is synchronized so two threads cannot create two
	 * instances.
	 */
	private static FeatureChecker instance;
	private List<FeatureLicense> featureList;
	
	public static synchronized FeatureChecker getInstance() {
		if (instance == null) {
			instance = new FeatureChecker();
		}
		return instance;
	}
	
	public synchronized void updateFeatureList(Context context, String signedMessage, List<FeatureLicense> list) {
		// The caller's list is kept by reference, and clearFeatureList later empties that same
		// list object.
		this.featureList = list;
		this.setChanged();
		this.notifyObservers();
	}
	
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		// notifyObservers does nothing unless setChanged was called first; this call notifies
		// every registered observer, not only the new one.
		this.setChanged();
		this.notifyObservers();
	}

	public boolean hasTrialPlan() {
		// True if either a "tp" or a "tp_joined" license exists, whether or not time is left.
		return (getFeature("tp") != null | getFeature("tp_joined") != null);
	}
	
	public boolean isTrialJoined() {
		FeatureLicense license = getFeature("tp_joined");
		return (license != null && license.hasTimeLeft());
	}
	
	public boolean hasFeatureAccess() {
		FeatureLicense license = FeatureChecker.getInstance().getFeature("xpad");
		// Access comes from an "xpad" license with time left, a joined trial with time left, or
		// isSte.
		return (license != null && license.hasTimeLeft())
				| isTrialJoined()
				| ProductPolicy.PolicyProvider.isSte();
	}

	public synchronized void clearFeatureList() {
		LOG.trace("FeatureChecker::clearFeatureList");
		if (featureList != null) {
			featureList.clear();
			featureList = null;
		}
	}
	
	public synchronized FeatureLicense getFeature(String code) {
		// A null code returns null rather than throwing.
		if (featureList == null || code == null) {
			return null;
		}
		FeatureLicense result = null;
		for (FeatureLicense l : featureList) {
			if (l.getFeatureCode().equals(code)) {
				result = l;
				// The first matching license wins; later entries with the same code are never
				// returned.
				break;
			}
		}
		return result;
	}
}
