package com.dallelix.insurance.modulebase

/**
 * Base of the data beans that AppDataCache keeps.
 */
open class DataBaseItem
