package com.neusoft.nmaf.im;

//服务器与本地获取数据的不同标识
public enum GetDataSource {

    // 从服务器获取数据标识
    Server,
    // 从本地获取数据标识
    Local
}
