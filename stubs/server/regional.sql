-- The backend stand-in: transfers of people between points, overtime applications and post-class adjustments.

-- point_type '1': a regular point; any other value: a temporary guard point (临保).
ALTER TABLE points ADD COLUMN point_type VARCHAR(1) DEFAULT '1' NOT NULL;

-- A transfer of user_count people to point_no (the supported point). type '1' point support, '2' new point,
-- '3' between points of one captain. is_permanent '2': it ends at end_time. status '2': terminated.
-- It runs while status is '1' and end_time has not passed; afterwards it is history.
CREATE TABLE mobilizations (
    mobilization_log_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(1) NOT NULL,
    point_no VARCHAR(20) NOT NULL REFERENCES points,
    launcher_no VARCHAR(20) NOT NULL REFERENCES users,
    is_permanent VARCHAR(1) DEFAULT '1' NOT NULL,
    start_time TIMESTAMP NOT NULL,
    end_time TIMESTAMP,
    user_count INT NOT NULL,
    status VARCHAR(1) DEFAULT '1' NOT NULL
);

-- The share of a transfer that a supporting point (point_no) gives: deploy_count people, listed in
-- mobilization_users. Its captain fills it; it is under way once all are in place.
CREATE TABLE mobilization_items (
    mobilization_log_item_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mobilization_log_id BIGINT NOT NULL REFERENCES mobilizations,
    point_no VARCHAR(20) NOT NULL REFERENCES points,
    deploy_count INT NOT NULL
);

CREATE TABLE mobilization_users (
    mobilization_log_item_id BIGINT NOT NULL REFERENCES mobilization_items,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    PRIMARY KEY (mobilization_log_item_id, user_no)
);

-- Overtime of user_no at point_no, applied for by applicant_no.
CREATE TABLE overtime_applications (
    overtime_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    point_no VARCHAR(20) NOT NULL REFERENCES points,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    start_time TIMESTAMP NOT NULL,
    end_time TIMESTAMP NOT NULL,
    applicant_no VARCHAR(20) NOT NULL REFERENCES users,
    add_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL
);

-- A point's new shift types from require_change_time on. status '1': applied for, '2': approved and announced.
CREATE TABLE post_class_applies (
    apply_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    point_no VARCHAR(20) NOT NULL REFERENCES points,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    add_time TIMESTAMP NOT NULL,
    require_change_time TIMESTAMP NOT NULL,
    memo VARCHAR(500) DEFAULT '' NOT NULL,
    status VARCHAR(1) NOT NULL
);

CREATE TABLE post_class_apply_items (
    apply_id BIGINT NOT NULL REFERENCES post_class_applies,
    post_class_name VARCHAR(50) NOT NULL,
    start_time TIME NOT NULL,
    end_time TIME NOT NULL
);

-- 1: 星河商场 asks 阳光小区 for 2 people from tomorrow (waits for people); 2: the captain moves 1 person
-- between his points (waits); 3: 陈静 supports the new point since 3 days (under way); 4: ended last month.
INSERT INTO mobilizations (mobilization_log_id, type, point_no, launcher_no, is_permanent, start_time, end_time, user_count) VALUES
    (1, '1', 'P002', 'U003', '2', DATEADD('DAY', 1, CURRENT_DATE) + TIME '08:00:00', DATEADD('DAY', 8, CURRENT_DATE) + TIME '08:00:00', 2),
    (2, '3', 'P002', 'U002', '1', DATEADD('DAY', 2, CURRENT_DATE) + TIME '09:00:00', NULL, 1),
    (3, '2', 'P002', 'U003', '1', DATEADD('DAY', -3, CURRENT_DATE) + TIME '09:00:00', NULL, 1),
    (4, '1', 'P002', 'U003', '2', DATEADD('DAY', -30, CURRENT_DATE) + TIME '08:00:00', DATEADD('DAY', -20, CURRENT_DATE) + TIME '08:00:00', 1);
ALTER TABLE mobilizations ALTER COLUMN mobilization_log_id RESTART WITH 100;

INSERT INTO mobilization_items (mobilization_log_item_id, mobilization_log_id, point_no, deploy_count) VALUES
    (1, 1, 'P001', 2), (2, 2, 'P001', 1), (3, 3, 'P001', 1), (4, 4, 'P001', 1);
ALTER TABLE mobilization_items ALTER COLUMN mobilization_log_item_id RESTART WITH 100;

INSERT INTO mobilization_users (mobilization_log_item_id, user_no) VALUES (3, 'U005'), (4, 'U001');

INSERT INTO overtime_applications (point_no, user_no, start_time, end_time, applicant_no, add_time) VALUES
    ('P001', 'U001', DATEADD('DAY', -1, CURRENT_DATE) + TIME '16:00:00', DATEADD('DAY', -1, CURRENT_DATE) + TIME '18:00:00', 'U002', DATEADD('DAY', -2, CURRENT_DATE) + TIME '10:00:00');

INSERT INTO post_class_applies (apply_id, point_no, user_no, add_time, require_change_time, memo, status) VALUES
    (1, 'P001', 'U002', DATEADD('DAY', -2, CURRENT_DATE) + TIME '10:00:00', CAST(DATEADD('DAY', 5, CURRENT_DATE) AS TIMESTAMP), '东门岗提前一小时交班', '1'),
    (2, 'P002', 'U002', DATEADD('DAY', -10, CURRENT_DATE) + TIME '10:00:00', CAST(DATEADD('DAY', -3, CURRENT_DATE) AS TIMESTAMP), '大厅岗改为两班', '2');

INSERT INTO post_class_apply_items (apply_id, post_class_name, start_time, end_time) VALUES
    (1, '白班', TIME '07:00:00', TIME '15:00:00'), (1, '中班', TIME '15:00:00', TIME '23:00:00'),
    (2, '早班', TIME '09:00:00', TIME '15:00:00'), (2, '晚班', TIME '15:00:00', TIME '21:00:00');
