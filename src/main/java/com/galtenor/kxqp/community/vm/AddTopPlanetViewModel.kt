/*
 * Holds the chosen planet (a Community) for observers.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.community.model.entity.Community

class AddTopPlanetViewModel(application: Application) : AndroidViewModel(application) {

    private val planet = MutableLiveData<Community>()

    fun getPlanet(): LiveData<Community> = planet

    /**
     * postValue lets any thread call this, but the value arrives later on the main thread, and of
     * several quick posts only the last is delivered.
     */
    fun setPlanet(planet: Community) {
        this.planet.postValue(planet)
    }

}
