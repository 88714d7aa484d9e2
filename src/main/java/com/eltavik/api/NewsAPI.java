package com.eltavik.api;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.model.api.NewsResponse;
import com.eltavik.utils.HttpRequest;

public class NewsAPI {
    public static Promise<NewsResponse> getNews(String cursor, NewsAPI$PaginationType pagination) {
        // The same cursor and direction both build the request and go into the response.
        HttpRequest request = NewsResponse.buildRequest(cursor, pagination);
        final NewsResponse response = new NewsResponse(request, cursor, pagination);
        
        return response.load().then(new NewsAPI$1(response));
    }

}
