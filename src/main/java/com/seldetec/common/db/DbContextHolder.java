/*
 * Keeps one process-wide holder for the Sugar ORM database. init builds the holder, which
 * initializes SugarContext and creates a SugarDb helper. getInstance hands the holder out and
 * throws until init has run, and terminate closes the underlying database.
 */
package com.seldetec.common.db;

import android.content.Context;

import com.google.common.collect.MapMaker;
import com.orm.SugarContext;
import com.orm.SugarDb;

import java.util.concurrent.ConcurrentMap;

public class DbContextHolder {
    private static DbContextHolder instance = null;
    private ConcurrentMap<Object, Long> entityTimestamps;
    private SugarDb sugarContext;
    private Context context;

    private DbContextHolder(Context context) {
        SugarContext.init(context);
        this.context = context;
        this.sugarContext = new SugarDb(context);
        // Guava's weak-keys map compares keys by identity and drops an entry once its key is
        // garbage-collected.
        this.entityTimestamps = new MapMaker().weakKeys().makeMap();
    }

    public static DbContextHolder getInstance() {
        if (instance == null) {
            throw new NullPointerException("SugarContext has not been initialized properly. " +
                    "Call SugarContext.init(Context) in your Application.onCreate() method and " +
                    "SugarContext.terminate() in your Application.onTerminate() method.");
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new DbContextHolder(context);
    }

    public static void terminate() {
        if (instance != null) {
            // The holder itself stays in place, so getInstance keeps returning it after terminate.
            instance.close2();
        }
    }

    private void close2() {
        if (sugarContext != null) {
            sugarContext.getDB().close();
        }
    }

    protected SugarDb getSugarContext() {
        return sugarContext;
    }

}
