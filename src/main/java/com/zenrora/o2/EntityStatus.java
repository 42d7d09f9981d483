package com.zenrora.o2;

/**
 * 实体状态
 */
public enum EntityStatus {

    /**
     * Initial state of a newly constructed entity.
     */
    fresh,

    /**
     * Set when save changes no row or load finds no matching row.
     */
    isolate,

    /** 持久化 */
    inserted, updated, loaded,

    /** 从 db 中被删除 */
    deleted,

    fatal
}
