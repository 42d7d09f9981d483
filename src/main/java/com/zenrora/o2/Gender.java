/*
 * Four coded genders; Dator binds getCode as an INTEGER and maps loaded codes back by matching
 * getCode.
 */
package com.zenrora.o2;

import com.zenrora.tool.common.CodeBasedEnum;

public enum  Gender implements CodeBasedEnum<Gender>{

    male(1,"男"),
    female(2,"女"),
    transfered(3,"变性者"),
    unknow(4,"未知");

    private int code;

    private String text;

    Gender(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public Gender codeOf(int i) {
        switch (i){
            case 1:return male;
            case 2:return female;
            case 3: return transfered;
            default: return unknow;
        }
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
