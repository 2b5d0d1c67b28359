/*
 * Wraps one KafkaProducer with String keys and byte-array values for use by a worker thread. init
 * builds the client from a broker list and keeps the producer queue. Each send overload builds a
 * ProducerRecord and passes it to sendProducerRecord, whose asynchronous callback puts failed
 * records into the queue's retry list and stops the producer status, so the running worker leaves
 * its loop. Callers flush and then close when done.
 */
package com.zw.common.kafka.utils;

import com.zw.common.kafka.config.KafkaKeyEnum;
import com.zw.common.kafka.config.KafkaVarible;
import com.zw.common.kafka.domain.KafkaMessage;
import com.zw.common.kafka.domain.RetryMessage;
import com.zw.common.kafka.queue.KafkaProducerQueue;

import java.util.Properties;

import lombok.Data;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @className KafkaProducerHelper
 */
@Data
public class KafkaProducerHelper {

    private String brokerList;

    //default 3
    private int retry = 3;

    private String acks = "1";

    private String producerType = "async";

    //default 16384
    private int batchSize = 16384;

    //default 33554432  修改为320M
    private int bufferMemory = 335544320;

    private KafkaProducer<String, byte[]> kafkaProducer;

    private Thread kafkaThread;

    private static Logger log = LoggerFactory.getLogger(KafkaProducerHelper.class);

    private KafkaProducerQueue producerQueue;


    public KafkaProducerHelper() {}

    /**
     * Uses the brokerList argument, not the field of the same name. The queue must be set before
     * any send, because failure callbacks write to it.
     */
    public void init(String brokerList, KafkaProducerQueue producerQueue) {
        this.producerQueue = producerQueue;
        Properties props = new Properties();

        props.put("bootstrap.servers", brokerList);
        props.put("producer.type", producerType);
        props.put("acks", acks);
        props.put("send.buffer.bytes", 100000000);
        // send can block for up to 100 seconds when the buffer is full or topic metadata is
        // missing.
        props.put("max.block.ms", 100000);
        // The client does no retries itself, so every failed send goes through the callback into
        // the retry queue instead.
        props.put("retries", 0);
        props.put("batch.size", batchSize);
        props.put("buffer.memory", bufferMemory);
        props.put("metadata.fetch.timeout.ms", 100000);
        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");

        init(props);
    }


    public void init(Properties props) {
        this.kafkaProducer = new KafkaProducer<>(props);
        log.info("success init kafka producer.");
    }

    /**
     * Returns a fresh, uninitialised object on every call, not a shared one, so init must run
     * before sending.
     */
    public static KafkaProducerHelper getInstance() {
        return new KafkaProducerHelper();
    }

    public void sendKafkaMessage(String topic, Integer partition, Long timestamp, String key, byte[] value) {
        ProducerRecord<String, byte[]> record = new ProducerRecord<>(topic, partition, timestamp, key, value);
        sendProducerRecord(record);
    }

    public void sendProducerRecord(ProducerRecord<String, byte[]> record) {
        // The callback runs on the producer's I/O thread once the broker answers or the send
        // fails, not on the calling thread.
        this.kafkaProducer.send(record, (recordMetadata, exception) -> {
            if (null != exception) {
                log.error("kafka发送消息失败:",exception);
                //放入重发队列
                producerQueue.putRetryMessage(new RetryMessage(record));
                // 停止当前工作状态
                KafkaVarible.stopKafkaStatusWork(KafkaKeyEnum.COMMON_KAFKA_PRODUCTER_STATUS);
            }
        });
    }

    /**
     * A null partition leaves the choice to the producer's partitioner, and a null timestamp
     * leaves it to the send time.
     */
    public void sendKafkaMessage(String topic, String key, byte[] value) {
        sendKafkaMessage(topic, null, null, key, value);
    }

    public void sendKafkaMessage(KafkaMessage kafkaMessage) {
        sendKafkaMessage(kafkaMessage.getTopic(), kafkaMessage.getPartition(), kafkaMessage.getTimestamp(), kafkaMessage.getKey(), kafkaMessage.getValue());
    }

    public void sendKafkaMessage(String topic, byte[] value) {
        sendKafkaMessage(topic, null, null, null, value);
    }

    /**
     * Blocks until every record already handed to send has completed, so failure callbacks and
     * their retry entries happen before this returns.
     */
    public void flush() {
        if (null != kafkaProducer) {
            kafkaProducer.flush();
        } else {
            log.warn("kafka生产者已经关闭。");
        }
    }

    public void close() {
        if (null != kafkaProducer) {
            this.kafkaProducer.close();
            log.info("success close kafka producer.");
        }
    }
}
