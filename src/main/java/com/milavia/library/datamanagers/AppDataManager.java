/*
 * Holds the lookup lists that pickers and the map read. The server lists are languages,
 * specialities, regions, degrees and pharmacies. The country and state lists are fixed, copied
 * from CountryStatePicker.
 */
package com.milavia.library.datamanagers;

import android.content.Context;

import com.milavia.library.models.Degree;
import com.milavia.library.models.Language;
import com.milavia.library.models.Pharmacy;
import com.milavia.library.models.Region;
import com.milavia.library.models.Speciality;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.ui.CountryStatePicker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app-wide lists the pickers and the map show. The server lists are fetched once on a worker
 * thread started by the constructor; until it finishes the getters return empty lists, so they
 * never block or touch the network on the caller's thread.
 */
public class AppDataManager extends DataManagerBase {
    public static final String TAG = "AppDataManager";

    /**
     * Each list is replaced whole by the prefetch thread, never changed in place here. volatile
     * makes each new reference visible to readers on other threads as soon as it is assigned.
     */
    volatile ArrayList<Language> _languages = new ArrayList<Language>();
    volatile ArrayList<Speciality> _specialities = new ArrayList<Speciality>();
    volatile ArrayList<Region> _regions = new ArrayList<Region>();
    volatile ArrayList<Degree> _degrees = new ArrayList<Degree>();
    volatile ArrayList<Pharmacy> _pharmacies = new ArrayList<Pharmacy>();

    /**
     * These copies keep edits to the returned lists away from CountryStatePicker's static arrays.
     */
    ArrayList<String> _countries = new ArrayList<String>(Arrays.asList(CountryStatePicker.listofcountries));
    ArrayList<String> _states = new ArrayList<String>(Arrays.asList(CountryStatePicker.listofstates));

    /**
     * run only executes after start in the constructor body, and super(ctx, api) has returned by
     * then, so _api is read only after the base constructor has finished.
     */
    Thread _prefetch = new Thread(new Runnable() {
        @Override
        public void run() {
            IServerApi api = _api;
            // Each list appears as soon as its own call returns, so early readers may see
            // languages loaded while pharmacies are still empty. If a call throws, the thread ends
            // and the lists after it stay empty.
            _languages = api.getLanguages();
            _specialities = api.getSpecialities();
            _regions = api.getRegions();
            _degrees = api.getDegrees();
            _pharmacies = api.getPharmacies();
        }
    }, TAG);

    public AppDataManager(Context ctx, IServerApi api) {
        super(ctx, api);
        // Started last, once the whole object has been built.
        _prefetch.start();
    }

    public ArrayList<Language> getLanguages() {
        return _languages;
    }

    public ArrayList<Speciality> getSpecialities() {
        return _specialities;
    }

    public ArrayList<Region> getRegions() {
        return _regions;
    }

    public ArrayList<Degree> getDegrees() {
        return _degrees;
    }

    /**
     * The server's own list, in server order, the same instance on every call once loaded; the
     * map writes each pharmacy's distance into it.
     */
    public ArrayList<Pharmacy> getPharmacies() {
        return _pharmacies;
    }

    public ArrayList<String> getCountries() {
        return _countries;
    }

    public ArrayList<String> getStates() {
        return _states;
    }

    @Override
    public void update(Object model) {

    }

    @Override
    public boolean save() {
        // Always reports that nothing was saved.
        return false;
    }

    @Override
    public void load() {

    }
}
