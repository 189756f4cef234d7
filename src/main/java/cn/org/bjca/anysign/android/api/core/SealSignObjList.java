/*
 * Collects seal signature objects in a list created at construction; addSealSignObj appends as
 * given, and same-package code reads that very list.
 */
package cn.org.bjca.anysign.android.api.core;

import java.util.ArrayList;

public class SealSignObjList {

    private ArrayList<SealSignObj> sealSignObjs;

    public SealSignObjList(){

        sealSignObjs = new ArrayList<SealSignObj>();
    }

    protected ArrayList<SealSignObj> getSealSignObjs(){
        return sealSignObjs;
    }
    public void addSealSignObj(SealSignObj signObj){

        this.sealSignObjs.add(signObj);
    }
}
