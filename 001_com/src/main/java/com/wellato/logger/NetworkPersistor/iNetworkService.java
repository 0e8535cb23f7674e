package com.wellato.logger.NetworkPersistor;

/** Sends a log payload to the log ingestion service; the CallBack tells the outcome. */
public interface iNetworkService {
    void send(String payload, NetworkService.CallBack callBack);
}
