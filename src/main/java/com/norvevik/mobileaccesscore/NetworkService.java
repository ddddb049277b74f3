package com.norvevik.mobileaccesscore;

import java.util.ArrayList;

/**
 * Contract for starting, stopping and sending one unlock request with location readings.
 */
interface NetworkService {
    void start();
    void stop();
    void unlock(String region, int acuId, ArrayList<Double> locations, String bearerToken);
}
