/*
 * Holds a screen's category data as two separate LiveData chains. A language value is
 * switch-mapped to the repository's stored category resource. A separately set category entity is
 * switch-mapped to the live list of categories. The setters ignore a value equal to the current
 * one, while refreshLanguage and retryLanguage post the current language again so the first chain
 * queries once more. The second chain is fed only through setCategoryInDb, never from
 * categoryState.
 */
package org.elmeno.elmeno.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.article.cache.CategoryEntity
import app.media.AppLogger
import app.model.Resource
import app.model.SearchEngine
import app.repo.NewsRepository
import org.elmeno.elmeno.util.extention.CoroutineViewModel
import org.elmeno.elmeno.vo.news.Category

class MainViewModel(private val repository: NewsRepository) : CoroutineViewModel() {

    private val language: MutableLiveData<SearchEngine> = MutableLiveData()

    /**
     * A null language yields null, which makes switchMap drop its previous source and emit nothing
     * new.
     */
    private fun queryCategoryInDb(language: SearchEngine?): LiveData<Resource<CategoryEntity>>?{
        AppLogger.log("PROCESS：categoryInDb - switchMap(language ${language?.name ?: ""}) ")
        return if(language == null) null else repository.loadCategories(language)
    }

    private val categoryState: LiveData<Resource<CategoryEntity>> = Transformations.switchMap(language) { lang ->
        queryCategoryInDb(lang)
    }

    private val categoryInDb: MutableLiveData<CategoryEntity> = MutableLiveData()

    /**
     * Returns null when either the entity or its categoryList is missing; otherwise asks the
     * repository for the categories of the entity's own language.
     */
    private fun loadCategories(categoryInDb: CategoryEntity?): LiveData<List<Category>>?{
        AppLogger.log("PROCESS：categories - switchMap(categoryInDb) ")
        val categoryList: List<String>? = categoryInDb?.categoryList
        return if(categoryInDb == null || categoryList == null) null
               else {
            AppLogger.log("PROCESS：categories - switchMap(categoryInDb) ... ")
            repository.getCategoriesLive(categoryInDb.language, categoryList)
        }
    }

    private val categories: LiveData<List<Category>> = Transformations.switchMap(categoryInDb) { entity ->
        loadCategories(entity)
    }

    val titleMike: MutableLiveData<Any> = MutableLiveData()

    fun getCategories(): LiveData<List<Category>> = categories

    fun getCategoryState(): LiveData<Resource<CategoryEntity>> = categoryState

    /**
     * Setting the same value again still dispatches it, so switchMap calls queryCategoryInDb anew;
     * nothing happens before setLanguage has run.
     */
    fun refreshLanguage() {
        language.value?.let { language.value = it }
    }

    fun retryLanguage() {
        language.value?.let { language.value = it }
    }

    fun setCategoryInDb(categoryInDb: CategoryEntity) {
        if(this.categoryInDb.value == categoryInDb) return
        this.categoryInDb.value = categoryInDb
    }


    fun setLanguage(language: SearchEngine) {
        if(this.language.value == language) return
        this.language.value = language
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(private val repository: NewsRepository) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Returns a MainViewModel whatever modelClass is passed.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) = MainViewModel(repository) as T
    }
}
